/*
 * Posts the current and new mobile numbers, a password, a validation code and a user name,
 * together with the session id, from a background task. doAction copies them into a
 * ModPhoneNumberInfo, gives it to a new HttpConnUtil through putParam, then posts and checks the
 * status. A 2xx reply is wrapped in ResponseData, timeouts and NetworkErrorException map to
 * ResponseVo codes, and other failures return null.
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

public class ModPhoneNumberTask extends BaseAsyncTask {

	/**
	 * Every constructor only forwards to the BaseAsyncTask overload that takes the same arguments.
	 */
	public ModPhoneNumberTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public ModPhoneNumberTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public ModPhoneNumberTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public ModPhoneNumberTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public ModPhoneNumberTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public ModPhoneNumberTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new ModPhoneNumberInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/login!updateMobile.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// Caught before IOException, its supertype, which would otherwise take timeouts and
			// leave them ending as null.
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null covers both a non-2xx status and the two printed exception cases, so a caller
		// cannot tell these apart from the return value.
		return null;
	}

	private class ModPhoneNumberInfo {

		private String sessionId; // 用户的sessionID
		private String mobile;
		private String newMobile;
		private String password;
		private String validateCode;
		private String userName;

		public ModPhoneNumberInfo(String... params) {
			// Argument order is mobile, new mobile, password, validation code, user name; with
			// fewer than five arguments every field, including sessionId, remains null.
			if (params != null && params.length >= 5) {
				this.sessionId = UserInfo.mSessionId;
				this.mobile = params[0];
				this.newMobile = params[1];
				this.password = params[2];
				this.validateCode = params[3];
				this.userName = params[4];
			}
		}
	}

}
