/*
 * Posts a pay-way detail lookup to the server from a background task and wraps the reply as
 * ResponseData. doAction builds a new HttpConnUtil, attaches a GetPayTypeDetailInfo holding the
 * current session id and the first request string, posts it, and keeps the response body only for
 * a 2xx status. Timeouts and network errors become ResponseVo codes, while protocol and other I/O
 * failures return null.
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

public class GetPayTypeDetailTask extends BaseAsyncTask {
	public GetPayTypeDetailTask(Context context, AsyncTaskManagerListener listener) {
		super(context, listener);
	}

	public GetPayTypeDetailTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	public GetPayTypeDetailTask(Context context, String msgTitle, boolean autoCancel, AsyncTaskManagerListener listener) {
		super(context, msgTitle, autoCancel, listener);
	}

	public GetPayTypeDetailTask(Context context, String msgTitle, boolean autoCancel) {
		super(context, msgTitle, autoCancel);
	}

	public GetPayTypeDetailTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}

	public GetPayTypeDetailTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... request) {
		ResponseData result = null;
		// A fresh HttpConnUtil is made on every call and stored in the inherited field, so
		// parameters from an earlier run are not carried into this one.
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new GetPayTypeDetailInfo(request));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/payway!getWayDetail.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			// Any status outside 200–299, such as 404, leaves result null, the same value the
			// caller gets for a protocol or I/O failure.
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			// This catch must come before IOException, its superclass, or a timeout would fall
			// into the generic branch and return null instead of the timeout code.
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

	private class GetPayTypeDetailInfo {
		private String sessionId;

		private String name;

		public GetPayTypeDetailInfo(String... strings) {
			// With null or no strings, both fields stay null and no exception is thrown; strings
			// after the first are ignored.
			if (strings != null && strings.length >= 1) {
				this.sessionId = UserInfo.mSessionId;
				this.name = strings[0];
			}
		}
	}
}
