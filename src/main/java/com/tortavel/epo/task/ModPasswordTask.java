/*
 * Posts a password change from a background task: doAction wraps the old and new passwords in a
 * ModPasswordInfo, hands it to a fresh HttpConnUtil, posts it and maps the outcome to a
 * ResponseData. The session id is read from the static UserInfo.mSessionId when the info object is
 * built, so it must already be set before the task runs.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class ModPasswordTask extends BaseAsyncTask {

	/**
	 * Each of the six constructors only forwards its arguments to the BaseAsyncTask constructor
	 * with the same signature.
	 */
	public ModPasswordTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public ModPasswordTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public ModPasswordTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public ModPasswordTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public ModPasswordTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public ModPasswordTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		// A new helper is built on every run, so the status and data read below belong to this
		// request.
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new ModPasswordInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/login!updatePassword.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// This clause must come before the IOException clause because SocketTimeoutException
			// is a subtype, and it turns a timeout into a NETWORK_TIMEOUT response instead of
			// null.
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on a non-2xx status or after a printed protocol or I/O error.
		return null;
	}

	private class ModPasswordInfo {

		private String sessionId; // 用户的sessionID
		private String password;
		private String newPassword;

		public ModPasswordInfo(String... params) {
			// With fewer than two arguments every field, session id included, stays null;
			// {"a","b"} gives password "a" and newPassword "b".
			if (params != null && params.length >= 2) {
				this.sessionId = UserInfo.mSessionId;
				this.password = params[0];
				this.newPassword = params[1];
			}
		}
	}

}
