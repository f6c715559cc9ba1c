package com.tortavel.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask.AsyncTaskManagerListener;
import com.tortavel.epo.task.BaseAsyncTask.ResponseData;
import com.tortavel.epo.task.GetContractTask;
import com.tortavel.epo.task.LoginTask;
import com.tortavel.epo.task.ModPasswordTask;
import com.tortavel.epo.ui.Activity_About;
import com.tortavel.epo.ui.Activity_Login;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/**
 * Issue 6: the stand-in back-end behind the app's own tasks. A login gives a session that later
 * calls use; a wrong password is refused; an expired session is answered 99 and BaseAsyncTask logs
 * in again with the saved account.
 */
public class ServerSessionTest extends AppTest {

	private Activity_About screen;

	/** What a task reported to its screen. */
	private static class Reply implements AsyncTaskManagerListener {
		volatile boolean done;
		ResponseData data;

		public void onLoadFinished(Context context, ResponseData responseData) {
			data = responseData;
			done = true;
		}

		public void onLoadCanceled(Context context) {
			done = true;
		}

		ResponseVo await() {
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return done;
				}
			});
			return data.objectData;
		}
	}

	@Before
	public void openScreen() {
		screen = start(Activity_About.class, null);
	}

	private ResponseVo login(String account, String password) {
		Reply reply = new Reply();
		new LoginTask(screen, reply).execute(account, password);
		return reply.await();
	}

	/** Logs in and keeps what Activity_Login keeps for later calls and the auto-login. */
	private void loggedIn(String account, String password) {
		ResponseVo vo = login(account, password);
		assertEquals("00", vo.getCode());
		UserInfo.mLoginAccount = account;
		UserInfo.mPassword = password;
		UserInfo.mSessionId = (String) vo.getData().get("sessionId");
		UserInfo.mLoginState = UserInfo.STATE_LOGIN;
	}

	private ResponseVo contracts() {
		Reply reply = new Reply();
		new GetContractTask(screen, reply).execute();
		return reply.await();
	}

	private static List<String> accounts(ResponseVo vo) {
		List<String> l = new ArrayList<String>();
		for (Object c : (List<?>) vo.getData().get("respData")) {
			l.add((String) ((Map<?, ?>) c).get("account"));
		}
		return l;
	}

	@Test
	public void loginSessionServesTheContractList() {
		ResponseVo vo = login("zhangwei", "abc123");
		assertEquals("00", vo.getCode());
		assertEquals("13800138000", vo.getData().get("mobile"));
		UserInfo.mSessionId = (String) vo.getData().get("sessionId");
		UserInfo.mLoginState = UserInfo.STATE_LOGIN;
		vo = contracts();
		assertEquals("00", vo.getCode());
		assertEquals(Arrays.asList("0100000001", "0100000002"), accounts(vo));
	}

	@Test
	public void wrongPasswordOrAccountIsRefused() {
		ResponseVo vo = login("zhangwei", "abc124");
		assertEquals(ResponseVo.LOGIN_02.getCode(), vo.getCode());
		assertEquals("帐号或密码错误", vo.getMsg());
		assertFalse(vo.getData().containsKey("sessionId"));
		assertEquals(ResponseVo.LOGIN_02.getCode(), login("0100000003", "123456").getCode());
		assertEquals(ResponseVo.LOGIN_02.getCode(), login("nobody", "abc123").getCode());
	}

	@Test
	public void expiredSessionIsAnswered99AndAutoLoginRecoversIt() {
		loggedIn("zhangwei", "abc123");
		String first = UserInfo.mSessionId;
		server.expireSessions();

		// Without a login state the task gives up with the stand-in's 99.
		UserInfo.mLoginState = UserInfo.STATE_LOGOUT;
		assertEquals(ResponseVo.COMMON_NOT_LOGIN.getCode(), contracts().getCode());

		UserInfo.mLoginState = UserInfo.STATE_LOGIN;
		ResponseVo vo = contracts();
		assertEquals("00", vo.getCode());
		assertEquals(2, accounts(vo).size());
		assertNotEquals(first, UserInfo.mSessionId);
		assertEquals(UserInfo.STATE_LOGIN, UserInfo.mLoginState);
	}

	@Test
	public void failedAutoLoginSendsTheUserToLogin() {
		loggedIn("lina", "lina2024");
		// The password changes on another device; this one still holds the old one.
		Reply changed = new Reply();
		new ModPasswordTask(screen, changed).execute("lina2024", "other2025");
		assertEquals("00", changed.await().getCode());
		server.expireSessions();

		assertEquals(ResponseVo.AUTO_LOGIN_FAIL.getCode(), contracts().getCode());
		assertEquals(UserInfo.STATE_LOGOUT, UserInfo.mLoginState);
		next(screen, Activity_Login.class);
		assertTrue(screen.isFinishing());
	}
}
