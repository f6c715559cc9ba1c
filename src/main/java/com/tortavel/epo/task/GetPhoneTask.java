/*
 * Fetches the mobile number linked to the current login session. doAction attaches a GetPhoneInfo
 * carrying only UserInfo's session id, posts it, and returns the body on a 2xx status. A timeout
 * or network error maps to a ResponseVo code, and other failures return null.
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

public class GetPhoneTask extends BaseAsyncTask {
	public GetPhoneTask(Context context, AsyncTaskManagerListener listener) {
		super(context, listener);
	}

	public GetPhoneTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	public GetPhoneTask(Context context, String msgTitle, boolean autoCancel, AsyncTaskManagerListener listener) {
		super(context, msgTitle, autoCancel, listener);
	}

	public GetPhoneTask(Context context, String msgTitle, boolean autoCancel) {
		super(context, msgTitle, autoCancel);
	}

	public GetPhoneTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}

	public GetPhoneTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... request) {
		ResponseData result = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		// The request strings are passed on, but GetPhoneInfo's constructor discards them.
		mHttpConnUtil.putParam(new GetPhoneInfo(request));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!getUserMobile.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			// Listed before the IOException catch because SocketTimeoutException is a subclass;
			// reversing the order would not compile.
			result = new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			result = new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	private class GetPhoneInfo {
		/**
		 * Initialised from UserInfo each time a GetPhoneInfo is built, so a login that changes the
		 * session id before the task runs is picked up.
		 */
		private String sessionId = UserInfo.mSessionId;

		public GetPhoneInfo(String... data) {

		}
	}
}
