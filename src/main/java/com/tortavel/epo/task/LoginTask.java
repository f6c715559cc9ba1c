/*
 * Account login, used in two ways: as an async task whose doAction posts the given account and
 * password and returns ResponseData, and through the static autoLoginAction, which posts the
 * credentials saved in UserInfo synchronously and writes the new session back into UserInfo. Both
 * paths share LOGIN_URL and the LoginInfo payload, which adds the device type and id from Const.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.Const;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

/**
 * Account login. Params are account, then password. The task never auto-logs in itself.
 */
public class LoginTask extends BaseAsyncTask {

	/**
	 * Shared by doAction and autoLoginAction so both paths always post to the same endpoint.
	 */
	private static final String LOGIN_URL = "https://203.0.113.20:8090/epo/intf/login!login.action";

	public LoginTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
		setAutoLogin(false);
	}

	public LoginTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
		setAutoLogin(false);
	}

	@Override
	protected ResponseData doAction(String... params) {
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new LoginInfo(params));
		try {
			mHttpConnUtil.post(LOGIN_URL);
			int statusCode = mHttpConnUtil.getStatusCode();
			// A non-2xx status returns no data; the method ends at the final null.
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 自动登录：用保存的帐号和密码同步登录（在doInBackground中调用）。On code 00, 04 or 05 it
	 * sets UserInfo's session id, login state (05 gives 2, the others 1) and code, and returns
	 * true; any other outcome returns false and leaves UserInfo unchanged.
	 */
	public static boolean autoLoginAction(Context context) {
		HttpConnUtil httpConnUtil = new HttpConnUtil(context);
		// Exactly two values are passed, so LoginInfo always fills its fields, even when the saved
		// account or password is null.
		httpConnUtil.putParam(new LoginInfo(UserInfo.mLoginAccount, UserInfo.mPassword));
		try {
			httpConnUtil.post(LOGIN_URL);
			int statusCode = httpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				ResponseVo rsp = httpConnUtil.getResponseData();
				// equals is called on the constant's code, so a null code in the reply gives false
				// instead of an exception.
				if (rsp != null && (ResponseVo.LOGIN_00.getCode().equals(rsp.getCode())
						|| ResponseVo.LOGIN_04.getCode().equals(rsp.getCode())
						|| ResponseVo.LOGIN_05.getCode().equals(rsp.getCode()))) {
					// The session id is read from the reply's data map by key and cast to String.
					UserInfo.mSessionId = (String) rsp.getData().get("sessionId");
					UserInfo.mLoginState = ResponseVo.LOGIN_05.getCode().equals(rsp.getCode())
							? UserInfo.STATE_CONTRACT_LOGIN : UserInfo.STATE_LOGIN;
					UserInfo.code = rsp.getCode();
					return true;
				}
			}
		} catch (NetworkErrorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Static, unlike the other payload classes, so the static autoLoginAction can create it
	 * without a task instance.
	 */
	private static class LoginInfo {

		private String account;
		private String password;
		private String deviceType;
		private String deviceId;

		public LoginInfo(String... params) {
			// Two params are required. With fewer, every field stays null.
			if (params != null && params.length >= 2) {
				this.account = params[0];
				this.password = params[1];
				this.deviceType = Const.DEVICE_TYPE;
				this.deviceId = Const.DEVICE_IMEI;
			}
		}
	}

}
