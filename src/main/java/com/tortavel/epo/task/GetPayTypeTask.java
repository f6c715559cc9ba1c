/*
 * Asks the server for the list of pay-way titles, sending only the current session id. doAction
 * follows the same steps as the other tasks here: a new HttpConnUtil, one parameter object, a
 * POST, then the response body for a 2xx status, a ResponseVo code for a timeout or network error,
 * and null otherwise.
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

public class GetPayTypeTask extends BaseAsyncTask {
	public GetPayTypeTask(Context context, AsyncTaskManagerListener listener) {
		super(context, listener);
	}

	public GetPayTypeTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	public GetPayTypeTask(Context context, String msgTitle, boolean autoCancel, AsyncTaskManagerListener listener) {
		super(context, msgTitle, autoCancel, listener);
	}

	public GetPayTypeTask(Context context, String msgTitle, boolean autoCancel) {
		super(context, msgTitle, autoCancel);
	}

	public GetPayTypeTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}

	public GetPayTypeTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... request) {
		ResponseData result = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		// GetPayTypeInfo ignores the request strings, so whatever the caller passes to the task
		// has no effect on the request.
		mHttpConnUtil.putParam(new GetPayTypeInfo(request));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/payway!getTitle.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			// Caught ahead of IOException, which it extends, so a timeout yields the timeout code
			// rather than null.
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

	private class GetPayTypeInfo {
		/**
		 * Read from UserInfo when the object is built inside doAction, so it reflects the session
		 * at the moment the task runs.
		 */
		private String sessionId = UserInfo.mSessionId;

		public GetPayTypeInfo(String... strings) {

		}
	}
}
