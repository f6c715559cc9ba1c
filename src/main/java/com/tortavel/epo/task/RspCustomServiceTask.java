/*
 * Posts a single input string with the session id from a background task and returns the reply as
 * ResponseData. doAction creates a fresh HttpConnUtil, sets a RspCustomServiceInfo as its
 * parameter, posts it and accepts only 2xx statuses. Timeouts and NetworkErrorException map to
 * ResponseVo codes; other errors and statuses give null.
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

public class RspCustomServiceTask extends BaseAsyncTask {

	/**
	 * All six constructors forward directly to the BaseAsyncTask overloads.
	 */
	public RspCustomServiceTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public RspCustomServiceTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public RspCustomServiceTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public RspCustomServiceTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public RspCustomServiceTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public RspCustomServiceTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new RspCustomServiceInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/online!getBillForInput.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException, so this clause has to come before the
			// IOException clause to be reached.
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

	private class RspCustomServiceInfo {

		/**
		 * Set by the field initializer, so the session id is captured even when no argument is
		 * given; with zero arguments only input stays null.
		 */
		private String sessionId = UserInfo.mSessionId; // 用户的sessionID
		private String input;

		public RspCustomServiceInfo(String... params) {
			// Only the first argument is used, and any further ones are ignored.
			if (params != null && params.length >= 1) {
				this.input = params[0];
			}
		}
	}
}
