/*
 * Drives the app's information and "more" screens through Robolectric and asserts on the texts,
 * titles, loaded web addresses, toasts and intents that result. Screens are started from the
 * launcher, through home(), or directly. They are moved through by tapping list rows, grid tiles
 * and dialog buttons. The private helpers turn views into strings: texts walks a view tree, rows
 * renders every adapter row through texts, and title and text read single TextViews. Each tap
 * helper idles the main looper afterwards, so click handlers and the activities or dialogs they
 * open have run before the next assertion reads them.
 */
package com.tortavel.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavel.epo.adapter.MainMenuAdapter.MainMenuData;
import com.tortavel.epo.ui.Activity_About;
import com.tortavel.epo.ui.Activity_AddNewFunctionToHome;
import com.tortavel.epo.ui.Activity_CustomService;
import com.tortavel.epo.ui.Activity_ElecTransferInputNewAccountTwo;
import com.tortavel.epo.ui.Activity_EnergyConservation;
import com.tortavel.epo.ui.Activity_Loading;
import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.ui.Activity_More;
import com.tortavel.epo.ui.Activity_PowerCutConfirm;
import com.tortavel.epo.ui.Activity_PowerCutInputInfo;
import com.tortavel.epo.ui.Activity_PowerCutIntroduce;
import com.tortavel.epo.ui.Activity_QueryBusinessGuidesDetail;
import com.tortavel.epo.ui.Activity_QueryBusinessGuidesGroup;
import com.tortavel.epo.ui.Activity_QueryBusinessGuidesIndustry;
import com.tortavel.epo.ui.Activity_QueryBusinessGuidesList;
import com.tortavel.epo.ui.Activity_QueryInfo;
import com.tortavel.epo.ui.Activity_QueryPayType;
import com.tortavel.epo.ui.Activity_QueryPayTypeDetail;
import com.tortavel.epo.ui.Activity_QueryPowerCut;
import com.tortavel.epo.ui.Activity_QueryServiceStation;
import com.tortavel.epo.ui.Activity_QueryServiceStationDetail;
import com.tortavel.epo.ui.Activity_ReportPowerCut;
import com.tortavel.epo.ui.Activity_SuggestionFeedBack;
import com.tortavel.epo.ui.Activity_WebView;
import com.tortavel.epo.ui.TestHTTPSActivity;
import com.tortavel.epo.until.HttpClientHelper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Information and "more" jobs: business guides, payment methods, service halls, outages and
 * outage reports, energy tips, feedback, the hotline, About, clearing cached photos, the
 * customer-service chat and the screens no code starts.
 */
public class InfoJobsTest extends AppTest {

	/**
	 * Runs the tasks already due on the main looper without moving its clock forward, so work
	 * posted by a click settles before the test reads the screen.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app from its launcher to the home screen. */
	private static Activity_MainMenu home() {
		Activity_Loading loading = Robolectric.buildActivity(Activity_Loading.class).setup().get();
		// Three seconds of main-looper time pass after setup, so delayed work queued by the
		// loading screen runs before next looks for the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(loading, Activity_MainMenu.class);
	}

	/** Taps the home tile with this label (-1: the "+" tile). */
	private static void tapTile(Activity_MainMenu home, int label) {
		// Tiles are matched by the string resource id in mTextResId, not by the shown text, so the
		// "+" tile is found only because its item carries -1 in that field.
		GridView grid = (GridView) home.findViewById(R.id.mainmenu_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((MainMenuData) grid.getAdapter().getItem(i)).mTextResId == label) {
				// With a null view, performItemClick still calls the grid's item listener, passing
				// i as both position and row id, just as a user tap would.
				grid.performItemClick(null, i, i);
				idle();
				return;
			}
		// Reaching here means no adapter item had that label; failing at once keeps a missing tile
		// from passing as a tap that did nothing.
		throw new AssertionError("no tile " + label);
	}

	private static void tapRow(Activity activity, int listId, int position) {
		((ListView) activity.findViewById(listId)).performItemClick(null, position, position);
		idle();
	}

	private static void tapOk() {
		// Assumes the latest dialog's layout has a positiveButton view; the idle lets its click
		// handler and anything it starts run.
		latestDialog().findViewById(R.id.positiveButton).performClick();
		idle();
	}

	/** The non-empty texts of every TextView under a view, joined by "|". */
	private static String texts(View view) {
		// A TextView, EditText included, returns its text even when empty; only empty texts of
		// children are dropped below, so a cell with no text yields "" (the empty last row of the
		// two-column lists). Example: children "A", "" and "B" give "A|B".
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		List<String> out = new ArrayList<String>();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty())
					out.add(text);
			}
		// Views that are neither TextView nor ViewGroup, such as images, end here with an empty
		// list and so give "".
		return String.join("|", out);
	}

	/** What each row of a list shows. */
	private static List<String> rows(Activity activity, int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Each row is built by the adapter with a null convertView instead of read from the
		// ListView's children, so rows not laid out are included and the result has exactly
		// adapter.getCount() entries.
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(texts(adapter.getView(i, null, list)));
		return out;
	}

	private static void waitForRows(final Activity activity, final int listId) {
		// Waits only until the list has an adapter at all, because rows would fail on a null one;
		// screens that fill their list from a response set it later.
		waitFor(() -> ((ListView) activity.findViewById(listId)).getAdapter() != null);
	}

	private static String title(Activity activity) {
		// Reads the layout's base_title view, not the activity title; serviceHalls checks getTitle
		// instead.
		return ((TextView) activity.findViewById(R.id.base_title)).getText().toString();
	}

	private static void edit(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Types into the chat's input box (the rows above hold views of the same id). */
	private static void ask(Activity_CustomService chat, String text) {
		((EditText) ((View) chat.findViewById(R.id.send).getParent()).findViewById(R.id.msg)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The address the web screen loads, which must be a page the stand-in serves to the app's client. */
	private static String loadedPage(Activity_WebView web, String heading) throws Exception {
		// Takes the last URL the shadowed WebView was asked to load and fetches it with the client
		// HttpClientHelper gives, so the page must be reachable the way the app's own requests
		// are.
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		HttpResponse response = HttpClientHelper.getHttpClient().execute(new HttpGet(url));
		assertEquals(url, 200, response.getStatusLine().getStatusCode());
		// The page must answer 200 and hold an h3 with the heading; "UTF-8" is only the charset
		// EntityUtils falls back to when the response declares none.
		assertTrue(url, EntityUtils.toString(response.getEntity(), "UTF-8").contains("<h3>" + heading + "</h3>"));
		return url;
	}

	@Test
	public void businessGuides() throws Exception {
		Activity_QueryInfo query = start(Activity_QueryInfo.class, null);
		// Row 2 of the query list opens the business guides; these fixed positions follow the
		// order of the app's lists.
		tapRow(query, R.id.content_list, 2);
		Activity_QueryBusinessGuidesList list = next(query, Activity_QueryBusinessGuidesList.class);
		assertEquals(Arrays.asList("居民住宅", "工商企业"), rows(list, R.id.content_list));

		// residential: four business introductions, each with its own title
		tapRow(list, R.id.content_list, 0);
		Activity_QueryBusinessGuidesGroup group = next(list, Activity_QueryBusinessGuidesGroup.class);
		assertEquals(Arrays.asList("新装/增容报装", "变更银行账户"), rows(group, R.id.content_list));
		assertEquals(Arrays.asList("电费过户", "申请销户"), rows(group, R.id.content_list_two));
		// The four entries sit in two lists of two: i 0 and 1 are rows 0 and 1 of content_list, i
		// 2 and 3 rows 0 and 1 of content_list_two, through i < 2 and i % 2. Example: i = 3 taps
		// content_list_two row 1.
		for (int i = 0; i < 4; i++) {
			tapRow(group, i < 2 ? R.id.content_list : R.id.content_list_two, i % 2);
			Activity_QueryBusinessGuidesDetail detail = next(group, Activity_QueryBusinessGuidesDetail.class);
			// The detail's title must equal the label of the tapped row, read again from the group
			// screen with the same list and index.
			assertEquals(rows(group, i < 2 ? R.id.content_list : R.id.content_list_two).get(i % 2), title(detail));
			// Next step starts disabled and is enabled by clicking the agreement view; only entry
			// 2 is followed further, into its contract page, whose address must use https.
			assertFalse(detail.findViewById(R.id.next_step).isEnabled());
			if (i == 2) {
				detail.findViewById(R.id.newsetup_introduce_agreement).performClick();
				assertTrue(detail.findViewById(R.id.next_step).isEnabled());
				click(detail, R.id.previewinput3);
				Activity_WebView web = next(detail, Activity_WebView.class);
				assertEquals("供用电合同", title(web));
				assertTrue(loadedPage(web, "供用电合同").startsWith("https://203.0.113.20:8090/"));
			}
		}

		// commercial: eleven guide pages on the web server
		tapRow(list, R.id.content_list, 1);
		Activity_QueryBusinessGuidesIndustry industry = next(list, Activity_QueryBusinessGuidesIndustry.class);
		assertEquals(6, rows(industry, R.id.content_list).size());
		// Six rows per column with the last right cell empty, so eleven entries lead to guide
		// pages; each tapped one must open a page with its heading.
		assertEquals(Arrays.asList("高压新装", "恢复用电", "改变用电类别", "增容", "临时性减容", ""), rows(industry, R.id.content_list_two));
		tapRow(industry, R.id.content_list, 3);
		// Row 3 on the left is checked only by its exact address and page heading, not by the web
		// screen's title.
		assertEquals("http://203.0.113.20:8088/epo/html/agree/jianrong.html", loadedPage(next(industry, Activity_WebView.class), "减容"));
		tapRow(industry, R.id.content_list_two, 1);
		Activity_WebView web = next(industry, Activity_WebView.class);
		assertEquals("恢复用电", title(web));
		assertEquals("http://203.0.113.20:8088/epo/html/agree/huihuyongdian.html", loadedPage(web, "恢复用电"));
	}

	@Test
	public void paymentMethods() throws Exception {
		Activity_QueryInfo query = start(Activity_QueryInfo.class, null);
		// Row 1 of the query list shows payment methods as a web page; the native payment screens
		// are reached from a home tile the test adds below.
		tapRow(query, R.id.content_list, 1);
		Activity_WebView web = next(query, Activity_WebView.class);
		assertEquals("缴费方式查询", title(web));
		loadedPage(web, "缴费方式查询");

		// the native screens: a home tile the user adds
		Activity_MainMenu home = home();
		tapTile(home, -1);
		Activity_AddNewFunctionToHome add = next(home, Activity_AddNewFunctionToHome.class);
		ListView functions = (ListView) add.findViewById(R.id.content_list);
		// Each matching row is built fresh by getView and its add_img clicked, so the add handler
		// works on a row that no list has laid out.
		for (int i = 0; i < functions.getAdapter().getCount(); i++)
			if (((MainMenuData) functions.getAdapter().getItem(i)).mTarget == Activity_QueryPayType.class)
				functions.getAdapter().getView(i, null, functions).findViewById(R.id.add_img).performClick();
		add.finish();
		// After the add screen finishes, a new launcher run gives a home screen whose grid is read
		// after the change, so the new tile can be tapped.
		home = home();
		tapTile(home, R.string.query3);
		Activity_QueryPayType types = next(home, Activity_QueryPayType.class);
		assertEquals(Arrays.asList("网上营业厅缴费", "支付宝缴费", "营业厅现金缴费", "电话银行缴费", "手机缴费"), rows(types, R.id.content_list));
		assertEquals(Arrays.asList("银联在线缴费", "银行柜台代收", "自助终端缴费", "银行定期代扣", ""), rows(types, R.id.content_list_two));
		tapRow(types, R.id.content_list_two, 0);
		// texts joins the whole content area, so the check covers both the heading and the start
		// of the body.
		assertTrue(texts(next(types, Activity_QueryPayTypeDetail.class).findViewById(R.id.base_content)).startsWith("银联在线缴费|持有银联标识银行卡"));
		tapRow(types, R.id.content_list, 4);
		assertTrue(texts(next(types, Activity_QueryPayTypeDetail.class).findViewById(R.id.base_content)).startsWith("手机缴费|在手机客户端"));
	}

	@Test
	public void serviceHalls() {
		Activity_MainMenu home = home();
		tapTile(home, R.string.menu4);
		Activity_QueryServiceStation halls = next(home, Activity_QueryServiceStation.class);
		assertEquals("营业网点", halls.getTitle().toString());
		waitForRows(halls, R.id.content_list);
		List<String> rows = rows(halls, R.id.content_list);
		assertEquals(4, rows.size());
		// The waiting count comes from the server and may differ, so it is matched with \d+ while
		// name, district and distance must be exact.
		assertTrue(rows.get(0), rows.get(0).matches("福田营业厅\\|\\(福田区\\)\\|4\\.1km\\|当前等候：\\d+人"));
		assertTrue(rows.get(2), rows.get(2).startsWith("南山营业厅|(南山区)|1.7km|"));

		tapRow(halls, R.id.content_list, 2);
		Activity_QueryServiceStationDetail detail = next(halls, Activity_QueryServiceStationDetail.class);
		assertEquals("南山营业厅", text(detail, R.id.stationdetail_name));
		assertEquals("深圳市南山区南海大道2088号", text(detail, R.id.servicestation_address));
		assertEquals("0755-95598", text(detail, R.id.stationdetail_phone));
		assertEquals("09:00-12:00\n13:30-17:30", text(detail, R.id.stationdetail_timespace));

		// navigation hands the hall's position to the phone's map app
		click(detail, R.id.servicestation_navigation);
		// Navigation finishes the detail and returns to the hall list; the map request is the next
		// activity that screen started, its geo: URI giving latitude and then longitude.
		assertTrue(detail.isFinishing());
		Activity_QueryServiceStation navigation = next(detail, Activity_QueryServiceStation.class);
		assertEquals("geo:22.5195,113.9366", shadowOf(navigation).getNextStartedActivity().getDataString());
	}

	@Test
	public void outagesAndReport() {
		Activity_MainMenu home = home();
		tapTile(home, R.string.menu7);
		Activity_QueryPowerCut cuts = next(home, Activity_QueryPowerCut.class);
		waitForRows(cuts, R.id.content_list);
		List<String> rows = rows(cuts, R.id.content_list);
		assertEquals(4, rows.size());
		// Planned and fault outages label their times differently, so each row has its own
		// pattern, with the times wildcarded as .+.
		assertTrue(rows.get(0), rows.get(0).matches("福田区\\|\\(计划停电\\)\\|涉及线路：10kV福华线\\|计划停电时间：.+\\|计划复电时间：.+\\|当前状态：停电中\\|温馨提示：线路检修，福华路部分楼栋停电"));
		assertTrue(rows.get(2), rows.get(2).matches("罗湖区\\|\\(故障停电\\)\\|涉及线路：10kV东门线\\|停电时间：.+\\|复电时间：.+\\|当前状态：已复电\\|.*"));

		click(cuts, R.id.powercut_report);
		Activity_ReportPowerCut report = next(cuts, Activity_ReportPowerCut.class);
		edit(report, R.id.powercut_name, "王先生");
		edit(report, R.id.powercut_phone, "13600136000");
		edit(report, R.id.powercut_email, "wang.example.com");
		edit(report, R.id.powercut_info, "福华路88号3栋从上午9点起停电");
		click(report, R.id.powercut_submit);
		// An e-mail without "@" is refused with a toast at once; after the correction the success
		// toast arrives asynchronously, hence waitForToast, and the screen finishes.
		assertEquals("请输入正确的电子邮箱", latestToast());
		edit(report, R.id.powercut_email, "wang@example.com");
		click(report, R.id.powercut_submit);
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(report.isFinishing());
	}

	@Test
	public void energyTipsOfAllSixCategories() {
		Activity_MainMenu home = home();
		tapTile(home, R.string.menu6);
		Activity_EnergyConservation tips = next(home, Activity_EnergyConservation.class);
		// The three arrays are parallel: index i pairs a category button with its text array and
		// background drawable.
		int[] buttons = { R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5, R.id.button_6 };
		int[] texts = { R.array.kt_text, R.array.zm_text, R.array.cf_text, R.array.xy_text, R.array.dz_text, R.array.rs_text };
		int[] images = { R.drawable.kt_img, R.drawable.zm_img, R.drawable.cf_img, R.drawable.xy_img, R.drawable.dz_img, R.drawable.rs_img };
		assertEquals(Arrays.asList(tips.getResources().getStringArray(R.array.kt_text)), rows(tips, R.id.energy_content_listview));
		// Buttons are clicked from the last to the first, so the first category is also reached by
		// a click, not only as the initial state checked above.
		for (int i = 5; i >= 0; i--) {
			click(tips, buttons[i]);
			List<String> expected = Arrays.asList(tips.getResources().getStringArray(texts[i]));
			// Each category expects the first four entries of its array except the first, which
			// expects three; subList demands they appear in array order. Example: i = 0 expects
			// items 0 to 2 of kt_text.
			assertEquals(expected.subList(0, i == 0 ? 3 : 4), rows(tips, R.id.energy_content_listview));
			// getCreatedFromResId reports which drawable resource made the background, so the
			// image is checked without comparing bitmaps.
			assertEquals(images[i], shadowOf(tips.findViewById(R.id.content_img).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void feedbackFromALoggedInUser() {
		// Logging in first makes the form open prefilled with the account's phone and e-mail; a
		// name without feedback text is refused with a toast.
		loginAs("lina", "lina2024");
		Activity_More more = start(Activity_More.class, null);
		tapRow(more, R.id.content_list_two, 0);
		Activity_SuggestionFeedBack feedback = next(more, Activity_SuggestionFeedBack.class);
		assertEquals("13900139000", text(feedback, R.id.suggestion_phone));
		assertEquals("lina@example.com", text(feedback, R.id.suggestion_email));
		edit(feedback, R.id.suggestion_name, "李女士");
		click(feedback, R.id.suggestion_submit);
		assertEquals("请输入您的反馈意见", latestToast());
		edit(feedback, R.id.suggestion_suggestion, "希望账单页面能显示近一年的用电趋势");
		click(feedback, R.id.suggestion_submit);
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void hotlineCallsAfterConfirming() {
		Activity_More more = start(Activity_More.class, null);
		tapRow(more, R.id.content_list, 2);
		// The hotline row asks first; an ACTION_CALL with a tel: URI becomes the next started
		// activity only after the positive button is pressed.
		assertEquals("是否拨打95598供电服务热线？", ((TextView) latestDialog().findViewById(R.id.message)).getText().toString());
		tapOk();
		Intent call = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:95598", call.getDataString());
	}

	@Test
	public void aboutShowsTheVersionName() {
		Activity_More more = start(Activity_More.class, null);
		tapRow(more, R.id.content_list_two, 1);
		assertEquals("当前版本：1.0", text(next(more, Activity_About.class), R.id.about_versoion));
	}

	@Test
	public void clearCachedPhotos() throws Exception {
		// External storage is reported mounted because clearing checks it; one file sits in a
		// subfolder, and the whole directory must be gone afterwards, so deletion has to go down
		// into subfolders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), Activity_ElecTransferInputNewAccountTwo.PIC_PATH);
		// mkdirs on the subfolder also creates dir, so both createNewFile calls below can succeed.
		new File(dir, "old").mkdirs();
		assertTrue(new File(dir, "20250301_101500.jpg").createNewFile());
		assertTrue(new File(dir, "old/20250210_083000.jpg").createNewFile());
		Activity_More more = start(Activity_More.class, null);
		tapRow(more, R.id.content_list_two, 2);
		waitForToast("清除缓存完毕");
		assertFalse(dir.exists());
	}

	@Test
	public void customerServiceChat() {
		loginAs("zhangwei", "abc123");
		Activity_CustomService chat = start(Activity_CustomService.class, null);
		final ListView list = (ListView) chat.findViewById(R.id.normal_lv);
		// The greeting arrives asynchronously, so the test waits for exactly one row before
		// reading it.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertTrue(rows(chat, R.id.normal_lv).get(0).startsWith("您好，zhangwei！我是在线客服。"));

		click(chat, R.id.send);
		// An empty input is refused with a toast and adds no row.
		assertEquals("请输入您要咨询的问题", latestToast());
		// Each question adds two rows, the question and its reply, so the count goes 1, 3, 5;
		// waiting for the exact count keeps the next question from being sent before the reply
		// arrives.
		ask(chat, "1");
		click(chat, R.id.send);
		waitFor(() -> list.getAdapter().getCount() == 3);
		ask(chat, "3");
		click(chat, R.id.send);
		waitFor(() -> list.getAdapter().getCount() == 5);
		// subList(1, 5) skips the greeting; a multi-line reply is one row with newlines, and its
		// content depends on the logged-in account's data.
		assertEquals(Arrays.asList("1", "合同帐户0100000001（张伟）：欠费306.00元\n合同帐户0100000002（张伟）：欠费66.64元", "3",
				"过户 受理号SL202503150001：办理中\n新装 受理号SL202411020007：已办结"), rows(chat, R.id.normal_lv).subList(1, 5));
	}

	@Test
	public void screensNoCodeStarts() {
		Activity_PowerCutIntroduce intro = start(Activity_PowerCutIntroduce.class, null);
		assertTrue(text(intro, R.id.info).startsWith("办理须知\n1. 申请销户前请先结清全部电费。"));
		// The input screen's next step is clicked with every field empty and still leads to the
		// confirm screen.
		click(intro, R.id.next_step);
		Activity_PowerCutInputInfo input = next(intro, Activity_PowerCutInputInfo.class);
		assertEquals("申请销户", title(input));
		click(input, R.id.next_step);
		assertTrue(text(next(input, Activity_PowerCutConfirm.class), R.id.newsetup_confirm).startsWith("您的预约信息如下："));

		// the test screen's request to its fixed address reaches the stand-in
		TestHTTPSActivity test = Robolectric.buildActivity(TestHTTPSActivity.class).setup().get();
		// The test waits until the latest dialog stops showing, then expects the server to have
		// seen exactly one hit on that path.
		click(test, R.id.button_https);
		waitFor(() -> !latestDialog().isShowing());
		assertEquals(1, server.hits("/api/document/message/count"));
	}

	@Test
	public void guideDetailNextRefusesAContractLogin() {
		// A login by contract account may open guides, but next step is refused with a toast;
		// getNextStartedActivity being null shows no screen was started.
		loginAs("0100000001", "123456");
		Activity_QueryBusinessGuidesList list = start(Activity_QueryBusinessGuidesList.class, null);
		tapRow(list, R.id.content_list, 0);
		Activity_QueryBusinessGuidesGroup group = next(list, Activity_QueryBusinessGuidesGroup.class);
		tapRow(group, R.id.content_list, 0);
		Activity_QueryBusinessGuidesDetail detail = next(group, Activity_QueryBusinessGuidesDetail.class);
		detail.findViewById(R.id.newsetup_introduce_agreement).performClick();
		click(detail, R.id.next_step);
		assertEquals("由于使用合同帐户登录，不能办理业务。", latestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void withoutSdCardOnlyAMessage() throws Exception {
		// The setup matches clearCachedPhotos except for the storage state: with storage removed,
		// only a toast appears and the photo file stays.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		File photo = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), Activity_ElecTransferInputNewAccountTwo.PIC_PATH), "20250301_101500.jpg");
		photo.getParentFile().mkdirs();
		photo.createNewFile();
		Activity_More more = start(Activity_More.class, null);
		tapRow(more, R.id.content_list_two, 2);
		assertEquals("sdcard不存在,无法清除缓存", latestToast());
		assertTrue(photo.exists());
	}
}
