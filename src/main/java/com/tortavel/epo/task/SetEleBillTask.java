/*
 * Posts an account's mobile, email and their two open flags, together with the session id, from a
 * background task. doAction fills a GetAllCustomerInfo from five arguments, sets it on a new
 * HttpConnUtil, posts it and returns a 2xx body as ResponseData. Timeouts and
 * NetworkErrorException map to ResponseVo codes, while other exceptions are printed and, like
 * non-2xx replies, give null.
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

public class SetEleBillTask extends BaseAsyncTask {

	/**
	 * Each constructor delegates unchanged to the BaseAsyncTask constructor with the same
	 * arguments.
	 */
	public SetEleBillTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public SetEleBillTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public SetEleBillTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public SetEleBillTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public SetEleBillTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public SetEleBillTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new GetAllCustomerInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/customer!setEleBill.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			// Only statuses 200 through 299 produce a ResponseData; any other status skips to the
			// final null.
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// Listed before the IOException clause, its supertype, so that timeouts reach this
			// return.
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

	private class GetAllCustomerInfo {

		private String sessionId; // 用户的sessionID
		private String account;
		private String mobile;
		private String mobileOpenFlag;
		private String emailOpenFlag;
		private String email;

		public GetAllCustomerInfo(String... params) {
			// The condition length > 4 needs at least five arguments, matching the five indices
			// read below; the order is account, mobile, mobile flag, email flag, email.
			if (params != null && params.length > 4) {
				this.sessionId = UserInfo.mSessionId;
				this.account = params[0];
				this.mobile = params[1];
				this.mobileOpenFlag = params[2];
				this.emailOpenFlag = params[3];
				this.email = params[4];
			}
		}
	}
}
