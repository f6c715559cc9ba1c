/*
 * Posts an amount, a description, an account and a printID, together with the session id from
 * UserInfo.mSessionId, from a background task, and returns the server's reply. doAction fills a
 * PayOrderInfo, puts it on a new HttpConnUtil, posts it and wraps the body of a 2xx reply in
 * ResponseData. Timeouts and NetworkErrorException map to ResponseVo codes; other errors and
 * statuses give null.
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

public class RequestPayTask extends BaseAsyncTask {

	/**
	 * The constructors add nothing and only forward to BaseAsyncTask.
	 */
	public RequestPayTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public RequestPayTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public RequestPayTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public RequestPayTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public RequestPayTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public RequestPayTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);
		// The amount stays the caller's String in this PayOrderInfo, unlike RuntimePayTask, whose
		// PayOrderInfo parses it into a double.
		mHttpConnUtil.putParam(new PayOrderInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/trans!getOrderInfo.action");// 请求支付订单信息
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// Must precede the IOException clause, since a timeout is also an IOException.
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached for non-2xx statuses and for printed protocol or I/O errors.
		return null;
	}

	private class PayOrderInfo {
		private String sessionId;
		private String amount;
		private String desc;
		private String account;
		private String printID;

		public PayOrderInfo(String... params) {
			// Order is amount, desc, account, printID; with fewer than four arguments all five
			// fields, sessionId included, stay null.
			if (params != null && params.length >= 4) {
				this.sessionId = UserInfo.mSessionId;
				this.amount = params[0];
				this.desc = params[1];
				this.account = params[2];
				this.printID = params[3];
			}
		}
	}
}
