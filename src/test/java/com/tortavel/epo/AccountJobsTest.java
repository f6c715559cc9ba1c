/*
 * Drives the app's account screens under Robolectric the way a user would, by typing into fields,
 * clicking, and then following the activity each screen starts. Helpers from AppTest start
 * screens, wait for background work and read the last toast, while server supplies sent SMS codes
 * and can expire sessions. Results are checked in the static UserInfo fields, in decoded saved
 * preferences, and in what the screens show. Dialog and state helpers poll, because logins and
 * saves finish on other threads.
 */
package com.tortavel.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavel.epo.adapter.ContractListAdapter.ContractListData;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.ui.Activity_AccountManager;
import com.tortavel.epo.ui.Activity_BindContract;
import com.tortavel.epo.ui.Activity_GetBackPassword;
import com.tortavel.epo.ui.Activity_Login;
import com.tortavel.epo.ui.Activity_MainMenu;
import com.tortavel.epo.ui.Activity_ModEmailNumber;
import com.tortavel.epo.ui.Activity_ModPassword;
import com.tortavel.epo.ui.Activity_ModPhoneNumber;
import com.tortavel.epo.ui.Activity_More;
import com.tortavel.epo.ui.Activity_PhoneRegister;
import com.tortavel.epo.ui.Activity_QueryBill;
import com.tortavel.epo.ui.Activity_Register;
import com.tortavel.epo.until.EncodeDecode;
import com.tortavel.epo.widget.CustomEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The account jobs: log in (both tabs), register, reset a forgotten password, change phone,
 * password or e-mail, log out, and the two auto-logins.
 */
public class AccountJobsTest extends AppTest {

	/**
	 * A number that is not registered: phone login with it leads to registration, and the
	 * registration tests use it as the new phone.
	 */
	private static final String NEW_MOBILE = "13600136000";

	/**
	 * From the home screen while logged out, the account tab leads to the login screen; next
	 * asserts that this is the screen started.
	 */
	private static Activity_Login loginScreen() {
		Activity_MainMenu home = start(Activity_MainMenu.class, null);
		click(home, R.id.navigation_account_btn);
		return next(home, Activity_Login.class);
	}

	/** The message of the app's own dialog (AlertDialogBuilder) showing last. */
	private static String dialogMessage() {
		// Expects a dialog from the app's own layout to be showing, since it reads the
		// R.id.message view directly.
		return ((TextView) latestDialog().findViewById(R.id.message)).getText().toString();
	}

	private static void dialogButton(int id) {
		latestDialog().findViewById(id).performClick();
	}

	private static void waitForDialog(final String message) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = latestDialog();
				// The null and isShowing checks let polling continue while no dialog, or one
				// without a message view, is on top.
				return d != null && d.isShowing() && d.findViewById(R.id.message) != null && message.equals(dialogMessage());
			}
		});
	}

	private static void waitForState(final int state) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// UserInfo.mLoginState is set by background login or logout work, so callers wait
				// rather than read it once.
				return UserInfo.mLoginState == state;
			}
		});
	}

	private static String saved(String key) {
		// Preferences hold values encoded with EncodeDecode, so they are decoded before
		// comparison; a missing key passes null to decode.
		return EncodeDecode.decode(((EpoApplication) RuntimeEnvironment.getApplication()).getSharedPreferences().getString(key, null));
	}

	/** Any other code than the one sent, so a "wrong code" never matches by chance. */
	private static String wrong(String code) {
		// Changes only the sixth digit, adding one modulo 10: "123456" gives "123457" and "123459"
		// gives "123450". The code must have at least six characters with a digit sixth.
		return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
	}

	/** Asks for the SMS code on a screen and returns what the stand-in "sent". */
	private String requestCode(Activity screen, int phoneId, String mobile, int buttonId, final String key) {
		type(screen, phoneId, mobile);
		click(screen, buttonId);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The key pairs the purpose with the number, as in "phoneLogin|13900139000", and
				// the code is read only once server has recorded it.
				return server.smsCode(key) != null;
			}
		});
		return server.smsCode(key);
	}

	/** The contract accounts the account screen lists once its load has finished. */
	private static List<String> listedContracts(final Activity_AccountManager accounts) {
		final ListView list = (ListView) accounts.findViewById(R.id.contract_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list becomes visible once its load has finished, so items are read only
				// after that.
				return list.getVisibility() == View.VISIBLE;
			}
		});
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add(((ContractListData) list.getAdapter().getItem(i)).account);
		}
		return l;
	}

	@Test
	public void loginWithAccountAndPassword() {
		Activity_Login login = loginScreen();
		type(login, R.id.useracc, "zhangwei");
		click(login, R.id.login);
		// Checks in order: an empty password, then a 5-character one, which breaks the 6 to 16
		// rule, and only then a real login.
		assertEquals(login.getString(R.string.input_password), latestToast());
		type(login, R.id.userpsw, "abc12");
		click(login, R.id.login);
		assertEquals("密码长度应为6~16个字符", latestToast());
		type(login, R.id.userpsw, "abc123");
		click(login, R.id.login);
		waitForToast(login.getString(R.string.login_success));
		Activity_MainMenu home = next(login, Activity_MainMenu.class);

		assertEquals(UserInfo.STATE_LOGIN, UserInfo.mLoginState);
		assertFalse(UserInfo.mSessionId.isEmpty());
		assertEquals("zhangwei", UserInfo.mUserName);
		assertEquals("13800138000", UserInfo.mPhoneNumber);
		assertEquals("zhangwei@example.com", UserInfo.mEmail);
		// A successful login saves both the password and the account name in preferences.
		assertEquals("abc123", saved("password"));
		assertEquals("zhangwei", saved("loginaccount"));
		click(home, R.id.navigation_account_btn);
		assertEquals(Arrays.asList("0100000001", "0100000002"), listedContracts(next(home, Activity_AccountManager.class)));
	}

	@Test
	public void loginAtAGatedTileOpensThatTile() {
		Activity_MainMenu home = start(Activity_MainMenu.class, null);
		((GridView) home.findViewById(R.id.mainmenu_grid)).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent gate = shadowOf(home).getNextStartedActivity();
		// The login screen is built from the gate intent so it receives whatever home put in it.
		final Activity_Login login = Robolectric.buildActivity(Activity_Login.class, gate).setup().get();
		type(login, R.id.useracc, "zhangwei");
		type(login, R.id.userpsw, "abc123");
		click(login, R.id.login);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(Activity_Login.CODE_START_LOGIN, shadowOf(login).getResultCode());
		// The two activities were built separately, so login's result is handed to home by hand;
		// home then opens the bill query screen.
		shadowOf(home).receiveResult(gate, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity_QueryBill.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginWithMobileAndSmsCode() {
		Activity_Login login = loginScreen();
		click(login, R.id.phone_login_label);
		assertEquals(View.VISIBLE, login.findViewById(R.id.phone_login_view).getVisibility());
		String code = requestCode(login, R.id.login_phonenumber, "13900139000", R.id.login_getcode, "phoneLogin|13900139000");
		// The toast masks the middle four digits of the number.
		waitForToast("验证码已发送至139****9000，请稍后查看短信");
		type(login, R.id.login_code, wrong(code));
		click(login, R.id.login_phone);
		waitForToast("验证码错误或已过期");
		type(login, R.id.login_code, code);
		click(login, R.id.login_phone);
		waitForToast(login.getString(R.string.login_success));
		next(login, Activity_MainMenu.class);

		assertEquals(UserInfo.STATE_LOGIN, UserInfo.mLoginState);
		assertEquals("lina", UserInfo.mUserName);
		assertEquals("13900139000", UserInfo.mPhoneNumber);
		// A login by SMS code marks the phone as verified but not the e-mail.
		assertTrue(UserInfo.mIsNumberCheck);
		assertFalse(UserInfo.mIsEmailCheck);
	}

	@Test
	public void unregisteredMobileRegistersWithThatNumber() {
		Activity_Login login = loginScreen();
		click(login, R.id.phone_login_label);
		String code = requestCode(login, R.id.login_phonenumber, NEW_MOBILE, R.id.login_getcode, "phoneLogin|" + NEW_MOBILE);
		type(login, R.id.login_code, code);
		click(login, R.id.login_phone);
		waitForToast("未注册请重新注册");
		Activity_PhoneRegister register = next(login, Activity_PhoneRegister.class);

		View button = register.findViewById(R.id.register);
		// The register button stays disabled until the protocol notice is clicked.
		assertFalse(button.isEnabled());
		click(register, R.id.protocol_tips);
		assertTrue(button.isEnabled());
		type(register, R.id.password, "secret7");
		type(register, R.id.comfirmpassword, "secret8");
		click(register, R.id.register);
		assertEquals(register.getString(R.string.password_not_same), latestToast());
		type(register, R.id.password, "secret7");
		type(register, R.id.comfirmpassword, "secret7");
		click(register, R.id.register);
		waitForDialog("注册成功");
		// The negative button of the success dialog goes straight home, already logged in under
		// the new number.
		dialogButton(R.id.negativeButton);
		next(register, Activity_MainMenu.class);
		assertEquals(UserInfo.STATE_LOGIN, UserInfo.mLoginState);
		assertEquals(NEW_MOBILE, UserInfo.mLoginAccount);

		clearUser();
		loginAs(NEW_MOBILE, "secret7");
		// An account registered this way takes the number as its user name.
		assertEquals(NEW_MOBILE, UserInfo.mUserName);
	}

	@Test
	public void registerWithSmsCodeThenOfferBinding() {
		Activity_Login login = loginScreen();
		click(login, R.id.register);
		Activity_Register register = next(login, Activity_Register.class);
		type(register, R.id.phonenumber, "13800138000");
		click(register, R.id.getcode);
		// An already registered number is refused before any code is sent.
		waitForToast("该手机号码已被注册");
		String code = requestCode(register, R.id.phonenumber, NEW_MOBILE, R.id.getcode, "checkMobile1|" + NEW_MOBILE);
		click(register, R.id.protocol_tips);
		type(register, R.id.code, wrong(code));
		type(register, R.id.password, "secret7");
		type(register, R.id.comfirmpassword, "secret7");
		click(register, R.id.register);
		waitForToast("手机验证码错误");
		type(register, R.id.code, code);
		click(register, R.id.register);
		waitForDialog("注册成功");
		// Registration logs the user in at once, before the dialog is answered.
		assertEquals(UserInfo.STATE_LOGIN, UserInfo.mLoginState);
		assertEquals(NEW_MOBILE, UserInfo.mPhoneNumber);
		// The positive button opens contract binding and closes the register screen.
		dialogButton(R.id.positiveButton);
		shadowOf(Looper.getMainLooper()).idle();
		next(register, Activity_BindContract.class);
		assertTrue(register.isFinishing());
	}

	@Test
	public void contractLoginThenRegisterBindsThatContract() {
		Activity_Login login = loginScreen();
		type(login, R.id.useracc, "0100000004");
		type(login, R.id.userpsw, "654321");
		click(login, R.id.login);
		// A contract number with its password gives a contract login, which asks the user to
		// register.
		waitForDialog("合同帐户登录成功，需要注册帐号并绑定手机号");
		assertEquals(UserInfo.STATE_CONTRACT_LOGIN, UserInfo.mLoginState);
		dialogButton(R.id.positiveButton);
		shadowOf(Looper.getMainLooper()).idle();
		Activity_Register register = next(login, Activity_Register.class);
		String code = requestCode(register, R.id.phonenumber, NEW_MOBILE, R.id.getcode, "checkMobile1|" + NEW_MOBILE);
		click(register, R.id.protocol_tips);
		type(register, R.id.code, code);
		type(register, R.id.password, "secret7");
		type(register, R.id.comfirmpassword, "secret7");
		click(register, R.id.register);
		// Registering after a contract login reports binding, and the new account then lists
		// exactly that contract.
		waitForToast(register.getString(R.string.bind_success));
		Activity_MainMenu home = next(register, Activity_MainMenu.class);

		assertEquals(UserInfo.STATE_LOGIN, UserInfo.mLoginState);
		click(home, R.id.navigation_account_btn);
		assertEquals(Arrays.asList("0100000004"), listedContracts(next(home, Activity_AccountManager.class)));
	}

	@Test
	public void resetForgottenPassword() {
		Activity_Login login = loginScreen();
		click(login, R.id.forgetpassword);
		Activity_GetBackPassword reset = next(login, Activity_GetBackPassword.class);
		String code = requestCode(reset, R.id.phonenumber, "13900139000", R.id.getcode, "password|13900139000");
		type(reset, R.id.code, code);
		type(reset, R.id.password, "fresh2025");
		type(reset, R.id.comfirmpassword, "fresh2026");
		click(reset, R.id.register);
		// A confirmation that differs is refused on the spot, with no request made.
		assertEquals(reset.getString(R.string.repeat_input_new_password), latestToast());
		type(reset, R.id.password, "fresh2025");
		type(reset, R.id.comfirmpassword, "fresh2025");
		click(reset, R.id.register);
		waitForDialog("您的登录密码已修改成功！");
		dialogButton(R.id.positiveButton);
		assertTrue(reset.isFinishing());

		// The login screen is still alive behind the reset screen; the old password now fails and
		// the state stays logged out.
		type(login, R.id.useracc, "lina");
		type(login, R.id.userpsw, "lina2024");
		click(login, R.id.login);
		waitForToast("帐号或密码错误");
		assertEquals(UserInfo.STATE_LOGOUT, UserInfo.mLoginState);
		type(login, R.id.userpsw, "fresh2025");
		click(login, R.id.login);
		waitForToast(login.getString(R.string.login_success));
		assertEquals("lina", UserInfo.mUserName);
	}

	@Test
	public void changePhonePasswordAndEmail() {
		loginAs("zhangwei", "abc123");
		Activity_MainMenu home = start(Activity_MainMenu.class, null);
		click(home, R.id.navigation_account_btn);
		// The controller is kept so the account screen can be paused and resumed later.
		ActivityController<Activity_AccountManager> controller = Robolectric.buildActivity(Activity_AccountManager.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Activity_AccountManager accounts = controller.get();

		click(accounts, R.id.modify_account_phone_layout);
		Activity_ModPhoneNumber phone = next(accounts, Activity_ModPhoneNumber.class);
		type(phone, R.id.newphonenumber, "13800138000");
		click(phone, R.id.getcode);
		// Entering the phone already on the account is refused before any code is requested.
		assertEquals(phone.getString(R.string.same_phonenumber), latestToast());
		String code = requestCode(phone, R.id.newphonenumber, "13500135000", R.id.getcode, "checkMobile2|13500135000");
		type(phone, R.id.code, code);
		type(phone, R.id.password, "abc123");
		click(phone, R.id.save);
		waitForToast("手机号码修改成功");
		assertTrue(phone.isFinishing());

		click(accounts, R.id.modify_account_password_layout);
		Activity_ModPassword password = next(accounts, Activity_ModPassword.class);
		type(password, R.id.orgpassword, "abc123");
		type(password, R.id.newpassword, "new1");
		click(password, R.id.save);
		// "new1" is refused for length before the empty confirmation field is checked.
		assertEquals(password.getString(R.string.invaild_password), latestToast());
		type(password, R.id.newpassword, "newpass1");
		type(password, R.id.comfirmnewpassword, "newpass1");
		click(password, R.id.save);
		waitForToast("密码修改成功");
		assertTrue(password.isFinishing());

		click(accounts, R.id.modify_account_email_layout);
		Activity_ModEmailNumber email = next(accounts, Activity_ModEmailNumber.class);
		type(email, R.id.newemail, "zhangwei-at-example.com");
		click(email, R.id.save);
		// An address without "@" is refused with no request.
		assertEquals(email.getString(R.string.invaild_emai), latestToast());
		type(email, R.id.newemail, "weizhang@example.com");
		click(email, R.id.save);
		waitForDialog("您的电子邮箱修改成功！");
		dialogButton(R.id.positiveButton);
		assertTrue(email.isFinishing());

		assertEquals("13500135000", UserInfo.mPhoneNumber);
		assertEquals("newpass1", UserInfo.mPassword);
		assertEquals("weizhang@example.com", saved("email"));
		// What the account screen shows is checked only after a pause and resume.
		controller.pause().resume();
		assertEquals("13500135000", ((TextView) accounts.findViewById(R.id.phone_value)).getText().toString());
		assertEquals("weizhang@example.com", ((TextView) accounts.findViewById(R.id.email_value)).getText().toString());
		// A changed e-mail is shown as not yet verified.
		assertEquals("(未验证)", ((TextView) accounts.findViewById(R.id.email_validate)).getText().toString());

		clearUser();
		// The old session is dropped, and the new phone and password must log in to the same user
		// with the new e-mail.
		loginAs("13500135000", "newpass1");
		assertEquals("zhangwei", UserInfo.mUserName);
		assertEquals("weizhang@example.com", UserInfo.mEmail);
	}

	@Test
	public void contractLoginMayNotChangeTheAccount() {
		loginAs("0100000001", "123456");
		// A contract login sets UserInfo.code to "04".
		assertEquals("04", UserInfo.code);
		Activity_AccountManager accounts = start(Activity_AccountManager.class, null);
		click(accounts, R.id.modify_account_phone_layout);
		assertEquals("合同帐户登录不能修改手机号码", latestToast());
		click(accounts, R.id.modify_account_password_layout);
		assertEquals("合同帐户登录不能修改密码", latestToast());
		click(accounts, R.id.modify_account_email_layout);
		assertEquals("合同帐户登录不能修改邮箱", latestToast());
		// Each edit row only toasts for a contract login, and no screen is started.
		assertNull(shadowOf(accounts).getNextStartedActivity());
	}

	private static void clickLogout(Activity_More more) {
		ListView list = (ListView) more.findViewById(R.id.content_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The logout row is found by its text rather than its position; if it is missing, the
			// test fails with an AssertionError.
			if (more.getString(R.string.more9).equals(((CustomListData) list.getAdapter().getItem(i)).mItemText)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no logout item");
	}

	@Test
	public void logoutFromMoreTab() {
		Activity_MainMenu home = start(Activity_MainMenu.class, null);
		click(home, R.id.navigation_more_btn);
		Activity_More more = next(home, Activity_More.class);
		clickLogout(more);
		// While logged out, the logout row only toasts.
		assertEquals("您目前尚未登录", latestToast());

		loginAs("zhangwei", "abc123");
		clickLogout(more);
		assertEquals("您确认退出登录吗？", dialogMessage());
		dialogButton(R.id.positiveButton);
		waitForState(UserInfo.STATE_LOGOUT);
		home = next(more, Activity_MainMenu.class);

		assertEquals("", UserInfo.mSessionId);
		assertEquals("", UserInfo.mPassword);
		assertEquals("", UserInfo.code);
		// Logout clears the session, the password, the code, the saved password and the unread
		// count, but the login screen still shows the last account.
		assertEquals("", saved("password"));
		assertEquals(0, EpoApplication.unReadCount);
		click(home, R.id.navigation_account_btn);
		Activity_Login login = next(home, Activity_Login.class);
		assertEquals("zhangwei", ((CustomEditText) login.findViewById(R.id.useracc)).getText().toString());
	}

	/** The next start of the app process: login state is process state, the saved account is not. */
	private static void restartApp() {
		// Clears only the in-memory login fields, leaving the saved preferences, and then runs the
		// application's onCreate again as a fresh start would.
		UserInfo.mLoginState = UserInfo.STATE_LOGOUT;
		UserInfo.mIsAutoLogin = false;
		UserInfo.mSessionId = "";
		UserInfo.mLoginAccount = "";
		UserInfo.mPassword = "";
		RuntimeEnvironment.getApplication().onCreate();
	}

	@Test
	public void savedAccountLogsInAtStart() {
		loginAs("lina", "lina2024");
		String first = UserInfo.mSessionId;
		restartApp();
		waitForState(UserInfo.STATE_LOGIN);
		// The start-up login yields a new, non-empty session and lists lina's single contract.
		assertNotEquals(first, UserInfo.mSessionId);
		assertFalse(UserInfo.mSessionId.isEmpty());
		assertEquals(Arrays.asList("0100000003"), listedContracts(start(Activity_AccountManager.class, null)));
	}

	@Test
	public void expiredSessionLogsInAgainAndTheTaskAnswers() {
		loginAs("zhangwei", "abc123");
		String first = UserInfo.mSessionId;
		server.expireSessions();
		// The contract list still loads after the server drops every session, and a new session id
		// shows that a login happened on the way.
		assertEquals(Arrays.asList("0100000001", "0100000002"), listedContracts(start(Activity_AccountManager.class, null)));
		assertNotEquals(first, UserInfo.mSessionId);
		assertEquals(UserInfo.STATE_LOGIN, UserInfo.mLoginState);
	}

	@Test
	public void failedAutoLoginSendsTheUserToLogin() {
		loginAs("lina", "lina2024");
		// The password changes on another device; this one still holds the old one.
		Activity_ModPassword password = start(Activity_ModPassword.class, null);
		type(password, R.id.orgpassword, "lina2024");
		type(password, R.id.newpassword, "other2025");
		type(password, R.id.comfirmnewpassword, "other2025");
		click(password, R.id.save);
		waitForToast("密码修改成功");
		// The successful change updated UserInfo.mPassword, so the old password is put back to act
		// as the stale copy.
		UserInfo.mPassword = "lina2024";
		server.expireSessions();

		Activity_AccountManager accounts = start(Activity_AccountManager.class, null);
		// With the session expired and the stored password no longer valid, the account screen
		// closes itself and opens the login screen.
		waitFor(() -> accounts.isFinishing());
		next(accounts, Activity_Login.class);
		assertEquals(UserInfo.STATE_LOGOUT, UserInfo.mLoginState);
	}
}
