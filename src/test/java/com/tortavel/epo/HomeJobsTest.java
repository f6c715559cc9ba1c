package com.tortavel.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tortavel.epo.adapter.MainMenuAdapter.MainMenuData;
import com.tortavel.epo.adapter.MsgCenterAdapter.MsgCenterData;
import com.tortavel.epo.adapter.NewsListAdapter.NewsItemData;
import com.tortavel.epo.ui.*;
import com.tortavel.epo.widget.ImageSwitcherWithGallery;
import com.tortavel.epo.wxapi.WXEntryActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the home screen against the stand-in: customising the home tiles, news, sharing and the
 * message centre.
 */
public class HomeJobsTest extends AppTest {

	private static final String MOBILE = "13800138000"; // zhangwei's

	// ---------------------------------------------------------------- home tiles

	/** Every tile, the ten addable ones included, and every bottom tab opens its own screen. */
	@Test
	public void everyTileAndTabOpensItsScreen() {
		Activity_MainMenu home = startApp();
		click(home, R.id.navigation_account_btn);
		next(home, Activity_Login.class);
		loginAs("zhangwei", "abc123");
		addFunctions(startApp(), -1);
		home = startApp();
		assertTrue(((ListView) open(home, 18, Activity_AddNewFunctionToHome.class).findViewById(R.id.content_list))
				.getAdapter().isEmpty());
		List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(Activity_QueryBill.class,
				Activity_PayBill.class, Activity_SetEBill.class, Activity_QueryServiceStation.class, Activity_News.class,
				Activity_EnergyConservation.class, Activity_QueryPowerCut.class, Activity_QueryAccountNumber.class,
				Activity_Share.class, Activity_NewSetupIntroduce.class, Activity_ElecTransferIntroduce.class,
				Activity_CloseAccountIntroduce.class, Activity_SetBaseInfo.class, Activity_ChangeBankIntroduce.class,
				Activity_QueryPay.class, Activity_QueryPayType.class, Activity_QueryBusinessGuidesList.class,
				Activity_NewQueryProgess.class, Activity_AddNewFunctionToHome.class);
		assertEquals(screens.size(), grid(home).getAdapter().getCount());
		for (int i = 0; i < screens.size(); i++) {
			open(home, i, screens.get(i));
		}
		int[] tabs = { R.id.navigation_query_btn, R.id.navigation_transact_btn, R.id.navigation_message_btn,
				R.id.navigation_account_btn, R.id.navigation_more_btn };
		List<Class<? extends Activity>> tabScreens = Arrays.<Class<? extends Activity>>asList(Activity_QueryInfo.class,
				Activity_Transact.class, Activity_MsgCenter.class, Activity_AccountManager.class, Activity_More.class);
		for (int i = 0; i < tabs.length; i++) {
			ready(home);
			click(home, tabs[i]);
			next(home, tabScreens.get(i));
		}
		ready(home);
		click(home, R.id.navigation_home_btn); // the selected tab: stays
		idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Tiles added show on the home screen's return; a long press shows the delete icon on added
	 * tiles only; a deleted tile stays away after a restart while the other added one stays, and
	 * the add screen offers it again.
	 */
	@Test
	public void deletedTileStaysAwayOverARestart() {
		ActivityController<Activity_MainMenu> controller = launch();
		Activity_MainMenu home = controller.get();
		addFunctions(home, R.string.more3, R.string.query5);
		controller.pause().stop().restart().resume();
		GridView grid = grid(home);
		assertEquals(Arrays.asList("电费查询", "网上缴费", "电子账单", "营业网点", "新闻资讯", "节能环保", "停电信息", "查询户号",
				"分享给好友", "业务办理指南", ""), tiles(home));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 2);
		assertEquals(View.GONE, deleteIcon(grid, 0).getVisibility());
		assertEquals(View.VISIBLE, deleteIcon(grid, 9).getVisibility());
		deleteIcon(grid, 8).performClick();
		idle();
		assertEquals(Arrays.asList("查询户号", "业务办理指南", ""), tiles(home).subList(7, 10));
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, deleteIcon(grid, 8).getVisibility());

		home = startApp();
		assertEquals(Arrays.asList("查询户号", "业务办理指南", ""), tiles(home).subList(7, 10));
		Activity_AddNewFunctionToHome add = open(home, 9, Activity_AddNewFunctionToHome.class);
		ListView list = (ListView) add.findViewById(R.id.content_list);
		assertEquals(9, list.getAdapter().getCount());
		assertEquals(R.string.more3, ((MainMenuData) list.getAdapter().getItem(0)).mTextResId);
	}

	// ---------------------------------------------------------------- news

	/**
	 * The news tile lists the five newest items under a slideshow of them that moves on every
	 * 30 s; a slide and a row each open their item's detail with its image.
	 */
	@Test
	public void newsListSlideshowAndDetail() {
		Activity_News news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.news_listview);
		assertEquals(Arrays.asList("夏季用电高峰来临", "电子账单服务上线", "节约用电从点滴做起", "计划检修停电公告", "开通银行实时划扣服务"),
				titles(list));
		assertEquals("夏季用电高峰来临", ((TextView) news.findViewById(R.id.news_title)).getText().toString());
		final ImageSwitcherWithGallery slideshow = (ImageSwitcherWithGallery) news.findViewById(R.id.news_image_switcher);
		assertEquals(5, slideshow.getImageCount());
		waitForBitmap((ImageView) slideshow.getCurrentView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("电子账单服务上线", ((TextView) news.findViewById(R.id.news_title)).getText().toString());

		tap(slideshow);
		assertEquals("电子账单服务上线", ((TextView) next(news, Activity_NewsDetail.class).findViewById(R.id.newscontent_title))
				.getText().toString());
		list.performItemClick(null, 3, 3);
		idle();
		Activity_NewsDetail detail = next(news, Activity_NewsDetail.class);
		assertEquals("节约用电从点滴做起", ((TextView) detail.findViewById(R.id.newscontent_title)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.newscontent_content)).getText().toString().contains("随手关灯"));
		waitForBitmap((ImageView) detail.findViewById(R.id.newscontent_img));
	}

	/**
	 * Load more adds the older items once, and nothing after them; a pull shows a newly published
	 * item on top.
	 */
	@Test
	public void newsLoadMoreAndPullToRefresh() {
		Activity_News news = openNews();
		final ListView list = (ListView) news.findViewById(R.id.news_listview);
		footer(list).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).size() == 8;
			}
		});
		assertEquals(Arrays.asList("营业厅服务时间调整", "电费账单可在手机上查看", "春季用电安全提示"), titles(list).subList(5, 8));
		footer(list).performClick();
		settle();
		assertEquals(8, titles(list).size());

		server.addNews("居民阶梯电价调整说明", "自下月起执行新的阶梯电价标准。");
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 600; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).size() == 5;
			}
		});
		assertEquals(Arrays.asList("居民阶梯电价调整说明", "夏季用电高峰来临"), titles(list).subList(0, 2));
	}

	// ---------------------------------------------------------------- share

	/** The news detail's popup shares "title,default text" to each of the four platforms. */
	@Test
	public void shareNewsToEachPlatform() {
		Activity_News news = openNews();
		((ListView) news.findViewById(R.id.news_listview)).performItemClick(null, 2, 2);
		idle();
		Activity_NewsDetail detail = next(news, Activity_NewsDetail.class);
		click(detail, R.id.share_button);
		shareToEachPlatform("电子账单服务上线," + detail.getString(R.string.defaultsharetext));
	}

	/**
	 * The share screen added to home refuses blank text with the code's message and shares the
	 * typed text to each platform; More opens the other share screen.
	 */
	@Test
	public void shareScreenRefusesBlankTextAndSharesToEachPlatform() {
		addFunctions(startApp(), R.string.more3);
		Activity_MainMenu home = startApp();
		Activity_Share share = open(home, 8, Activity_Share.class);
		typeAndShare(share, "   ");
		assertEquals("分享内容不能为空", latestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		typeAndShare(share, "停电信息可以在手机上查询");
		shareToEachPlatform("停电信息可以在手机上查询");

		click(home, R.id.navigation_more_btn);
		Activity_More more = next(home, Activity_More.class);
		((ListView) more.findViewById(R.id.content_list)).performItemClick(null, 0, 0);
		next(more, WXEntryActivity.class);
	}

	// ---------------------------------------------------------------- message centre

	/**
	 * Logged out, the message tab shows the broadcasts and the login bar; logging in from the bar
	 * brings the user's own messages too and hides the bar.
	 */
	@Test
	public void messagesLoggedOutThenLoggedInFromTheBar() {
		Activity_MainMenu home = startApp();
		click(home, R.id.navigation_message_btn);
		ActivityController<Activity_MsgCenter> messages = openMessages(home);
		Activity_MsgCenter centre = messages.get();
		assertEquals(Arrays.asList("夏季用电高峰提示", "营业厅服务时间调整", "欢迎使用掌上电力服务"), msgTitles(centre));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.msgcenter_unlogin__bottom_layout).getVisibility());

		click(centre, R.id.msgcenter_login);
		messages.pause().stop();
		Intent intent = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertTrue(intent.getBooleanExtra("isLoginShortcut", false));
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
		type(login, R.id.useracc, "zhangwei");
		type(login, R.id.userpsw, "abc123");
		click(login, R.id.login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		messages.restart().resume();
		waitForMessages(centre, 6);
		assertEquals(Arrays.asList("夏季用电高峰提示", "业务进度通知", "欠费提醒", "营业厅服务时间调整", "电费账单通知", "欢迎使用掌上电力服务"),
				msgTitles(centre));
		assertEquals(View.GONE, centre.findViewById(R.id.msgcenter_unlogin__bottom_layout).getVisibility());
	}

	/**
	 * With more than a page of messages: ten, the rest on "more", then the code's "no more"
	 * message. Opening an unread message of the user's tells the stand-in once (not again on a
	 * second opening, never for a broadcast), and it comes back read.
	 */
	@Test
	public void messagesPageAndAnOpenedUnreadOneIsReadAtTheStandIn() {
		loginAs("zhangwei", "abc123");
		for (int i = 1; i <= 6; i++) {
			server.sendMessage(MOBILE, "电费账单通知" + i, "您的合同帐户本月第" + i + "期账单已出账。");
		}
		Activity_MainMenu home = startApp();
		click(home, R.id.navigation_message_btn);
		Activity_MsgCenter centre = openMessages(home).get();
		List<String> titles = msgTitles(centre);
		assertEquals(10, titles.size());
		assertEquals(Arrays.asList("电费账单通知6", "电费账单通知1", "夏季用电高峰提示", "营业厅服务时间调整"),
				Arrays.asList(titles.get(0), titles.get(5), titles.get(6), titles.get(9)));
		ExpandableListView list = (ExpandableListView) centre.findViewById(R.id.normal_elv);
		footer(list).performClick();
		waitForMessages(centre, 12);
		assertEquals(Arrays.asList("电费账单通知", "欢迎使用掌上电力服务"), msgTitles(centre).subList(10, 12));
		footer(list).performClick();
		idle();
		assertEquals("没有更多数据了", latestToast());

		assertEquals(View.VISIBLE, unreadDot(list, 0).getVisibility());
		assertEquals(View.INVISIBLE, unreadDot(list, 6).getVisibility()); // a broadcast
		list.performItemClick(null, 1 + 6, 6);
		list.performItemClick(null, 1, 0);
		settle();
		assertEquals(View.INVISIBLE, unreadDot(list, 0).getVisibility());
		list.performItemClick(null, 1, 0);
		list.performItemClick(null, 1, 0);
		settle();
		assertEquals(1, server.hits("/epo/intf/message!updateMsg.action"));

		click(home, R.id.navigation_message_btn);
		Activity_MsgCenter again = openMessages(home).get();
		assertEquals("1", msg(again, 0).isRead);
		assertEquals("0", msg(again, 1).isRead);
	}

	// ---------------------------------------------------------------- helpers

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the screens' queued server calls have run and their results have been shown. */
	static void settle() {
		final AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.set(true);
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.get();
			}
		});
		idle();
	}

	/** Lets the screens opened before settle and forgets what they started. */
	static void ready(Activity home) {
		settle();
		while (shadowOf(home).getNextStartedActivity() != null) {
		}
	}

	/** The app from its launcher: the home screen after the splash. */
	static ActivityController<Activity_MainMenu> launch() {
		Activity_Loading loading = Robolectric.buildActivity(Activity_Loading.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent intent = shadowOf(loading).getNextStartedActivity();
		assertEquals(Activity_MainMenu.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Activity_MainMenu.class, intent).setup();
	}

	static Activity_MainMenu startApp() {
		return launch().get();
	}

	static GridView grid(Activity_MainMenu home) {
		return (GridView) home.findViewById(R.id.mainmenu_grid);
	}

	/** The tiles' labels as the grid shows them (the "+" tile has none). */
	static List<String> tiles(Activity_MainMenu home) {
		GridView grid = grid(home);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_text)).getText().toString());
		}
		return labels;
	}

	static View deleteIcon(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.menu_delete_icon);
	}

	/** Taps a home tile and opens the screen it starts, after the screens before have settled. */
	static <T extends Activity> T open(Activity_MainMenu home, int position, Class<T> cls) {
		ready(home);
		grid(home).performItemClick(null, position, position);
		idle();
		return next(home, cls);
	}

	/** Adds the functions with these names (-1: all) through the "+" tile, and goes back. */
	static void addFunctions(Activity_MainMenu home, int... names) {
		Activity_AddNewFunctionToHome add = open(home, grid(home).getAdapter().getCount() - 1,
				Activity_AddNewFunctionToHome.class);
		ListView list = (ListView) add.findViewById(R.id.content_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			int name = ((MainMenuData) list.getAdapter().getItem(i)).mTextResId;
			for (int wanted : names) {
				if (wanted == -1 || wanted == name) {
					list.getAdapter().getView(i, null, list).findViewById(R.id.add_img).performClick();
					i--;
					break;
				}
			}
		}
		add.finish();
	}

	static Activity_News openNews() {
		Activity_News news = open(startApp(), 4, Activity_News.class);
		final ListView list = (ListView) news.findViewById(R.id.news_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return titles(list).size() == 5;
			}
		});
		return news;
	}

	/** Titles of the news rows (between the pull header and the "more" footer). */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((NewsItemData) list.getAdapter().getItem(i)).title);
		}
		return titles;
	}

	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 50, 0));
		idle();
	}

	static void waitForBitmap(final ImageView image) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	/** Types into the share box (which takes the focus, as a user's tap gives it) and presses share. */
	static void typeAndShare(Activity activity, String text) {
		EditText box = (EditText) activity.findViewById(R.id.share_edittext);
		box.requestFocus();
		shadowOf(activity).setCurrentFocus(box);
		box.setText(text);
		click(activity, R.id.share_button);
		idle();
	}

	/** Picks each platform of the share popup in turn: each shows its message and gets the text. */
	static void shareToEachPlatform(String text) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView platforms = (GridView) popup.getContentView().findViewById(R.id.share_popwindow_gridview);
		String[] names = { Wechat.NAME, WechatMoments.NAME, TencentWeibo.NAME, SinaWeibo.NAME };
		String[] messages = { "微信好友分享成功", "微信朋友圈分享成功", "腾讯微博分享成功", "新浪微博分享成功" };
		for (int i = 0; i < names.length; i++) {
			platforms.performItemClick(null, i, i);
			idle();
			assertEquals(messages[i], latestToast());
			List<String> shared = Platform.getShared(names[i]);
			assertEquals(text, shared.get(shared.size() - 1));
		}
	}

	/** Opens the message screen that the tab started, as a controller (to pause and resume it). */
	static ActivityController<Activity_MsgCenter> openMessages(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(Activity_MsgCenter.class.getName(), intent.getComponent().getClassName());
		ActivityController<Activity_MsgCenter> controller = Robolectric.buildActivity(Activity_MsgCenter.class, intent)
				.setup();
		waitForMessages(controller.get(), -1);
		return controller;
	}

	static void waitForMessages(final Activity_MsgCenter centre, final int count) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				int n = msgTitles(centre).size();
				return count < 0 ? n > 0 : n == count;
			}
		});
	}

	static MsgCenterData msg(Activity_MsgCenter centre, int group) {
		return (MsgCenterData) ((ExpandableListView) centre.findViewById(R.id.normal_elv)).getExpandableListAdapter()
				.getGroup(group);
	}

	static List<String> msgTitles(Activity_MsgCenter centre) {
		ExpandableListView list = (ExpandableListView) centre.findViewById(R.id.normal_elv);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			titles.add(msg(centre, i).title);
		}
		return titles;
	}

	static View unreadDot(ExpandableListView list, int group) {
		return list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(R.id.img_isread);
	}
}
