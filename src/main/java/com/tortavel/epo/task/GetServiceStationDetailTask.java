/*
 * Requests opening-time details for one service station identified by a code. doAction sets the
 * timeout to 0, attaches a ServiceStationDetailInfo built from the first request string and the
 * session id, and posts it. A 2xx body becomes ResponseData, a timeout or network error becomes a
 * ResponseVo code, and other failures give null.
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

public class GetServiceStationDetailTask extends BaseAsyncTask {
	public GetServiceStationDetailTask(Context context) {
		super(context);
	}

	public GetServiceStationDetailTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	@Override
	protected ResponseData doAction(String... request) {
		ResponseData result = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		// The timeout is set before the parameter is attached and the request is posted, so it
		// applies to this call's POST.
		mHttpConnUtil.setTimeout(0);
		mHttpConnUtil.putParam(new ServiceStationDetailInfo(request));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/svchall!getHallTime.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			// Comes before IOException, its superclass, so a timeout returns the timeout code.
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

	/**
	 * Static, so it holds no reference to the enclosing task.
	 */
	private static class ServiceStationDetailInfo {
		private String sessionId;

		private String code;  //营业厅代码

		public ServiceStationDetailInfo(String... strings) {
			// With no strings, both fields stay null, including the session id; only the first
			// string is used as the code.
			if (strings != null && strings.length >= 1) {
				this.sessionId = UserInfo.mSessionId;
				this.code = strings[0];
			}
		}
	}
}
