/*
 * Base for every screen. It inflates a shared frame with a title bar, left and right buttons, a
 * bottom navigation bar, and a content area that subclasses fill with a fragment. onClick sends
 * the left button to a custom listener or goBack, the right button home, and each tab to its
 * screen. Every startActivity overload ends in one method that wraps the bundle under "data". That
 * method may first send the user to the login page, parking the wanted screen in the mPending
 * fields until onActivityResult sees login succeed.
 */
package com.tortavel.epo.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.tortavel.epo.EpoApplication;
import com.tortavel.epo.R;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.Const;
import com.tortavel.epo.widget.NavigationButton;

/**
 * <br>
 *         功能简述:所有Activity的基类，提供标题栏、底部导航栏、内容区域以及页面跳转方法
 *         <br>功能详细描述:内容区域由setContentFragment放入的Fragment填充；需要登录的页面
 *         在未登录时先打开登录页，登录成功后再打开目标页面
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 需要登录时打开登录页的请求码 */
	private static final int REQUEST_LOGIN = Const.TYPE_NEED_LOGIN;

	private TextView mTitle;
	private View mLeftBtn, mRightBtn, mNavigationBar;
	/**
	 * When set, replaces the left button's default goBack.
	 */
	private View.OnClickListener mLeftBtnListener;

	/** 等待登录完成后打开的页面 */
	private Class<?> mPendingClass;
	/**
	 * mPendingData and mPendingFinish travel with mPendingClass. Only one page can wait at a time,
	 * so a second login-gated start before the result replaces the first.
	 */
	private Bundle mPendingData;
	private boolean mPendingFinish;

	public abstract String getCurrentClassName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		mTitle = (TextView) findViewById(R.id.base_title);
		mLeftBtn = findViewById(R.id.base_left_btn);
		mRightBtn = findViewById(R.id.base_right_btn);
		mNavigationBar = findViewById(R.id.base_navigation_bar);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// Every tab routes through onClick. These ids must match the cases there, or a tab click
		// does nothing.
		int[] tabs = { R.id.navigation_home_btn, R.id.navigation_query_btn, R.id.navigation_transact_btn,
				R.id.navigation_message_btn, R.id.navigation_account_btn, R.id.navigation_more_btn };
		for (int id : tabs) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 未读消息数显示在消息导航按钮上
		NavigationButton message = (NavigationButton) findViewById(R.id.navigation_message_btn);
		// unReadCount is read on every resume, so the badge refreshes when returning from another
		// page; zero or less hides it.
		if (EpoApplication.unReadCount > 0) {
			message.setCountText(String.valueOf(EpoApplication.unReadCount));
		} else {
			message.setCountTextVisible(View.GONE);
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// mTitle is bound in onCreate; this check skips title changes that arrive before that.
		if (mTitle != null) {
			mTitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		// The left and right buttons are matched by reference and return early, so only tab ids
		// reach the switch.
		if (v == mLeftBtn) {
			if (mLeftBtnListener != null) {
				mLeftBtnListener.onClick(v);
			} else {
				goBack();
			}
			return;
		}
		if (v == mRightBtn) {
			goHome();
			return;
		}
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.navigation_home_btn:
			target = Activity_MainMenu.class;
			break;
		case R.id.navigation_query_btn:
			target = Activity_QueryInfo.class;
			break;
		case R.id.navigation_transact_btn:
			target = Activity_Transact.class;
			break;
		case R.id.navigation_message_btn:
			target = Activity_MsgCenter.class;
			break;
		case R.id.navigation_account_btn:
			// The account tab opens the login page while logged out and account management
			// otherwise.
			target = UserInfo.mLoginState == UserInfo.STATE_LOGOUT ? Activity_Login.class
					: Activity_AccountManager.class;
			break;
		case R.id.navigation_more_btn:
			target = Activity_More.class;
			break;
		}
		// A selected tab marks the current screen, so tapping it again opens nothing. Flag 1
		// reuses an existing instance of the target and clears the pages above it.
		if (target != null && !v.isSelected()) {
			startActivity(target, 1);
		}
	}

	/**
	 * 将Fragment放入内容区域
	 *
	 * @param addToBackStack 是否加入回退栈
	 */
	public void setContentFragment(Fragment fragment, boolean addToBackStack) {
		setContentFragment(fragment, addToBackStack, null);
	}

	/**
	 * replace drops whatever fragment the content area holds. With addToBackStack, the tag also
	 * names the back-stack entry, so pressing back restores the previous fragment.
	 */
	public void setContentFragment(Fragment fragment, boolean addToBackStack, String tag) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.base_content, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		transaction.commit();
	}

	public void setNavigationBarVisibility(int visibility) {
		mNavigationBar.setVisibility(visibility);
	}

	/**
	 * Marks a tab as the current screen so onClick ignores taps on it.
	 */
	public void setNavigationsetSelected(View view) {
		view.setSelected(true);
	}

	public void setLeftBtnVisibility(int visibility) {
		mLeftBtn.setVisibility(visibility);
	}

	public void setRightBtnVisibility(int visibility) {
		mRightBtn.setVisibility(visibility);
	}

	public void setLeftBtnOnClickListener(View.OnClickListener listener) {
		mLeftBtnListener = listener;
	}

	public BaseActivity getBaseActivity() {
		return this;
	}

	public SharedPreferences getSharedPreferences() {
		// Uses the application's shared preferences rather than a per-activity file; the cast
		// requires the application class to be EpoApplication.
		return ((EpoApplication) getApplication()).getSharedPreferences();
	}

	public SharedPreferences.Editor getEditor() {
		return ((EpoApplication) getApplication()).getEditor();
	}

	/**
	 * 返回主菜单，关闭其上的所有页面
	 */
	public void goHome() {
		// Flag 1 brings back an existing main menu and finishes every page above it, rather than
		// adding another copy.
		startActivity(Activity_MainMenu.class, 1);
	}

	public void goBack() {
		finish();
	}

	public void startActivity(Class<?> cls) {
		startActivity(cls, false, false, 0, 0, null);
	}

	public void startActivity(Class<?> cls, boolean isFinish) {
		startActivity(cls, isFinish, false, 0, 0, null);
	}

	public void startActivity(Class<?> cls, Bundle data) {
		startActivity(cls, false, false, 0, 0, data);
	}

	public void startActivity(Class<?> cls, boolean isFinish, Bundle data) {
		startActivity(cls, isFinish, false, 0, 0, data);
	}

	/**
	 * @param flag 1：目标页面已在任务栈中时返回该页面，关闭其上的页面
	 */
	public void startActivity(Class<?> cls, int flag) {
		startActivity(cls, false, false, 0, flag, null);
	}

	/**
	 * 打开页面；可在后台线程调用
	 *
	 * @param isFinish  打开后是否关闭当前页面
	 * @param needLogin 未登录时先打开登录页，登录成功后再打开目标页面
	 * @param id        保留
	 * @param flag      1：目标页面已在任务栈中时返回该页面
	 * @param data      以"data"传给目标页面
	 */
	public void startActivity(final Class<?> cls, final boolean isFinish, final boolean needLogin,
			long id, final int flag, final Bundle data) {
		// A null class is ignored. The rest goes through runOnUiThread, which runs at once on the
		// UI thread and posts from any other thread.
		if (cls == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the user is logged out and needLogin is set, the target, its data and
				// isFinish are parked and the login page opens as a shortcut. flag is not parked,
				// so the resumed start uses flag 0.
				if (needLogin && UserInfo.mLoginState == UserInfo.STATE_LOGOUT) {
					mPendingClass = cls;
					mPendingData = data;
					mPendingFinish = isFinish;
					startActivityForResult(Activity_Login.class, REQUEST_LOGIN, null, true);
					return;
				}
				Intent intent = createIntent(cls, data);
				if (flag == 1) {
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				startActivity(intent);
				if (isFinish) {
					finish();
				}
			}
		});
	}

	public void startActivityForResult(Class<?> cls, int requestCode, Bundle data) {
		startActivityForResult(cls, requestCode, data, false);
	}

	/**
	 * @param isLoginShortcut 传给登录页：登录成功后直接返回
	 */
	public void startActivityForResult(Class<?> cls, int requestCode, Bundle data, boolean isLoginShortcut) {
		Intent intent = createIntent(cls, data);
		// Always set, so the started page sees false rather than a missing extra unless a shortcut
		// is asked for.
		intent.putExtra("isLoginShortcut", isLoginShortcut);
		startActivityForResult(intent, requestCode);
	}

	private Intent createIntent(Class<?> cls, Bundle data) {
		Intent intent = new Intent(this, cls);
		// Always attaches a "data" bundle, empty when none is given, so targets reading
		// getBundleExtra("data") get a bundle.
		intent.putExtra("data", data == null ? new Bundle() : data);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mPendingClass is cleared before the result is checked, so a cancelled or failed login
		// drops the parked page. Only CODE_START_LOGIN opens it, with needLogin false so it cannot
		// loop back to login.
		if (requestCode == REQUEST_LOGIN && mPendingClass != null) {
			Class<?> cls = mPendingClass;
			mPendingClass = null;
			if (resultCode == Activity_Login.CODE_START_LOGIN) {
				startActivity(cls, mPendingFinish, false, 0, 0, mPendingData);
			}
		}
	}
}
