/*
 * Requests power-outage information from the server. doAction turns the four request strings into
 * a PowerCutRequestInfo, which also takes the current session id, then posts it. A 2xx reply body
 * becomes ResponseData, a timeout or network error becomes a ResponseVo code, and other failures
 * give null.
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

public class GetPowerCutInfoTask extends BaseAsyncTask {
	public GetPowerCutInfoTask(Context context, AsyncTaskManagerListener listener) {
		super(context, listener);
	}

	public GetPowerCutInfoTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	public GetPowerCutInfoTask(Context context, String msgTitle, boolean autoCancel, AsyncTaskManagerListener listener) {
		super(context, msgTitle, autoCancel, listener);
	}

	public GetPowerCutInfoTask(Context context, String msgTitle, boolean autoCancel) {
		super(context, msgTitle, autoCancel);
	}

	public GetPowerCutInfoTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}

	public GetPowerCutInfoTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... paramString) {
		ResponseData result = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		// The caller must pass at least four strings, or building the parameter object throws
		// before any request is sent.
		mHttpConnUtil.putParam(new PowerCutRequestInfo(paramString));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/system!getStopInfo.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			// Only timeouts and network errors produce a non-null result without a 2xx reply.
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

	private class PowerCutRequestInfo {
		private String sessionId = UserInfo.mSessionId;

		String version;
		String account;
		String dateCount;
		String areaCode;

		/**
		 * There is no length check: fewer than four strings throws ArrayIndexOutOfBoundsException,
		 * and a null varargs array throws NullPointerException. Strings after the fourth are
		 * ignored.
		 */
		public PowerCutRequestInfo(String... data) {
			// Positions are fixed: 0 version, 1 account, 2 dateCount, 3 areaCode; for example
			// ("2", "A1", "7", "01") sets dateCount to "7".
			this.version = data[0];
			this.account = data[1];
			this.dateCount = data[2];
			this.areaCode = data[3];
		}
	}
}
