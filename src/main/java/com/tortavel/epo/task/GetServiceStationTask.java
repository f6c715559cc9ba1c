/*
 * Requests service-station information from the server, keyed by a code. doAction sets the timeout
 * to 0, wraps the first request string and the session id in a ServiceStationInfo, and posts it.
 * The body of a 2xx reply becomes ResponseData, a timeout or network error becomes a ResponseVo
 * code, and any other failure returns null.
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

public class GetServiceStationTask extends BaseAsyncTask {
	public GetServiceStationTask(Context context) {
		super(context);
	}

	public GetServiceStationTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	@Override
	protected ResponseData doAction(String... request) {
		ResponseData result = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.setTimeout(0);
		// Fields are set only when at least one string is given, so an empty call still posts an
		// object with null values.
		mHttpConnUtil.putParam(new ServiceStationInfo(request));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/svchall!getSvcHall.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			// A status outside 200–299 leaves result null.
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			// Caught before IOException, which it extends, so timeouts are reported with their own
			// code.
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
	 * A static nested class, so it does not keep the enclosing task alive.
	 */
	private static class ServiceStationInfo {
		private String sessionId;

		private String code;  //营业厅代码

		public ServiceStationInfo(String... strings) {
			// The session id is read from UserInfo only on this branch; with null or empty input
			// it stays null as well.
			if (strings != null && strings.length >= 1) {
				this.sessionId = UserInfo.mSessionId;
				this.code = strings[0];
			}
		}
	}
}
