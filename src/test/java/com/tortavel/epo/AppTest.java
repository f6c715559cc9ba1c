package com.tortavel.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.ui.Activity_Login;
import com.tortavel.epo.widget.CustomEditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Base of the job tests: the stand-in server runs in-process on the epo.server address (surefire
 * sets it, 127.0.0.1 unless given) with fresh state for every test, and screens are driven as a
 * user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(System.getProperty("epo.server"));
		server.reset();
	}

	@After
	public void clearUser() {
		UserInfo.mLoginState = UserInfo.STATE_LOGOUT;
		UserInfo.mIsAutoLogin = false;
		UserInfo.mSessionId = "";
		UserInfo.code = "";
	}

	/** Starts a screen as BaseActivity does: the Bundle as extra "data". */
	protected static <T extends Activity> T start(Class<T> cls, Bundle data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		intent.putExtra("data", data == null ? new Bundle() : data);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The screen the given one started last, which must be of the expected class, opened. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds; server calls run on real threads. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		fail("condition not reached in time");
	}

	/** Waits until a toast with this text shows. */
	protected static void waitForToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Types into a field as a user does: the field takes the focus first (Robolectric's activity
	 * reports as current focus only the view set on its shadow).
	 */
	protected static void type(Activity activity, int id, String text) {
		CustomEditText field = (CustomEditText) activity.findViewById(id);
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field.findFocus());
		field.setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/**
	 * Logs in through the login screen's account tab and waits for the logged-in state. The home
	 * screen a full login then opens is not needed and is taken off the started screens.
	 */
	protected static void loginAs(String account, String password) {
		Activity login = start(Activity_Login.class, null);
		type(login, R.id.useracc, account);
		type(login, R.id.userpsw, password);
		click(login, R.id.login);
		waitFor(() -> UserInfo.mLoginState != UserInfo.STATE_LOGOUT);
		if (UserInfo.mLoginState == UserInfo.STATE_LOGIN) {
			shadowOf(login).getNextStartedActivity();
		}
	}
}
