/*
 * Requests the history total bill for an account and bill type, and returns the server reply to
 * the BaseAsyncTask caller. doAction puts a GetBillInfo object built from params on a fresh
 * HttpConnUtil and posts it. It returns the body on a 2xx status, a ResponseVo constant on timeout
 * or network error, and null otherwise.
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

/** 
 * @Description 根据用户帐号和类型获取历史账单
 *
 */
public class GetBillHistoryTask extends BaseAsyncTask {
	
	public GetBillHistoryTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetBillHistoryTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetBillHistoryTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetBillHistoryTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetBillHistoryTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetBillHistoryTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {
		
		mHttpConnUtil = new HttpConnUtil(mContext);
		// Expects params as {account, type}; with fewer than two entries the object is still
		// attached, with all its fields null, rather than failing.
		mHttpConnUtil.putParam(new GetBillInfo(params));
	
		try {
			String url = "https://203.0.113.20:8090/epo/intf/bill!queryHistoryTotalBill.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
			// Only 200 to 299 counts as success; a 404 or 500 falls through to the null below.
			if(statusCode >= 200 && statusCode < 300){
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		}catch (SocketTimeoutException e) {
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
	
	/**
	 * @Description 根据用户帐号和类型获取历史账单
	 */
	private class GetBillInfo{
		
		private String sessionId;
		private String account;
		private String type;
		
		public GetBillInfo(String ... params){
			// The session id is taken only together with the account and type, so a one-element
			// params leaves sessionId null as well.
			if(params != null && params.length >= 2){
				sessionId = UserInfo.mSessionId;
				account = params[0];
				type = params[1];
			}
		}
	}

}
