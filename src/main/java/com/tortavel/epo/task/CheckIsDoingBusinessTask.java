/*
 * Asks the server whether business is already in progress for an electricity account, run as a
 * BaseAsyncTask. doAction wraps the account and the current session id in a private request object
 * and posts it. A 2xx reply becomes ResponseData, timeouts and network errors become ResponseVo
 * codes, and anything else yields null.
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

public class CheckIsDoingBusinessTask extends BaseAsyncTask {

	/**
	 * Each constructor only forwards to the matching BaseAsyncTask constructor; all request data
	 * arrives later through doAction's parameters.
	 */
	public CheckIsDoingBusinessTask(Context con,
			AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public CheckIsDoingBusinessTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public CheckIsDoingBusinessTask(Context con, String msgtitle,
			boolean cancelable, AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public CheckIsDoingBusinessTask(Context con, String msgtitle,
			boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public CheckIsDoingBusinessTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	public CheckIsDoingBusinessTask(Context con) {
		super(con);
	}

	/**
	 * Needs at least one parameter, because params[0] is read before any network call; an empty
	 * array throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);

		mHttpConnUtil.putParam(new CheckIsDoingBusinessInfo(params));

		try {
			mHttpConnUtil
					.post("https://203.0.113.20:8090/epo/intf/apply!isExistBiz.action");
			int status = mHttpConnUtil.getStatusCode();
			if (status >= 200 && status < 300) {
				ResponseData result = new ResponseData(
						mHttpConnUtil.getResponseData());
				return result;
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

	private class CheckIsDoingBusinessInfo {
		/**
		 * Initialised when doAction creates the object, so the session id current at that moment
		 * is sent.
		 */
		private String sessionId = UserInfo.mSessionId;
		private String account;

		public CheckIsDoingBusinessInfo(String... params) {

			account = params[0];
		}
	}
}
