/*
 * Updates the signed-in customer's contact and postal details on the server. doAction copies eight
 * string arguments plus the current session id into an UpdateBaseInfo payload, posts it with a
 * fresh HttpConnUtil, and wraps a 2xx reply body in ResponseData. A timeout or network error
 * returns a marker ResponseData, while other failures and non-2xx statuses return null. Callers
 * must therefore handle all three outcomes.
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

public class UpdateBaseInfoTask extends BaseAsyncTask {

	public UpdateBaseInfoTask(Context context, String msgtitle,
			boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public UpdateBaseInfoTask(Context context, String msgtitle,
			boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public UpdateBaseInfoTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public UpdateBaseInfoTask(Context context, String msgtitle,
			AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public UpdateBaseInfoTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public UpdateBaseInfoTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData rd = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new UpdateBaseInfo(params));
		try {
	        String url = "https://203.0.113.20:8090/epo/intf/customer!updateCustomerInfo.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
	        if (statusCode >= 200 && statusCode < 300) {
	        	rd = new ResponseData(mHttpConnUtil.getResponseData());
	        }
		} catch (SocketTimeoutException e) {
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			// This handler and the IOException handler below only log the error, leaving rd null
			// for the final return.
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rd;
	}

	private class UpdateBaseInfo{
		private String sessionId;
		private String account;
		private String postCode;
		private String postCity;
		private String postTown;
		private String postAddress;
		private String telephone;
		private String mobile;
		private String email;
		/**
		 * The order of params is fixed: account, post code, city, town, address, telephone,
		 * mobile, email. A caller passing seven values, for example, gets an all-null payload that
		 * is still posted rather than an error.
		 */
		public UpdateBaseInfo(String... params) {
			if (null !=params && params.length >= 8) {
				sessionId = UserInfo.mSessionId;
				account = params[0];
				postCode = params[1];
				postCity = params[2];
				postTown = params[3];
				postAddress = params[4];
				telephone = params[5];
				mobile = params[6];
				email = params[7];
			}
		}
	}
}
