/*
 * Requests the current total bill of the logged-in user, identified only by the session id.
 * doAction attaches a GetBillInfo object to a fresh HttpConnUtil and posts it. It returns the body
 * on a 2xx status, a ResponseVo constant on timeout or network error, and null for any other
 * status or I/O failure.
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
 * @Description 根据当前登陆用户获取当前账单
 *
 */
public class GetBillTask extends BaseAsyncTask {
	
	/**
	 * Each constructor only forwards to the matching BaseAsyncTask constructor.
	 */
	public GetBillTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetBillTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetBillTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetBillTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetBillTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetBillTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {
		
		mHttpConnUtil = new HttpConnUtil(mContext);
		// params are passed along, but GetBillInfo reads nothing from them.
		mHttpConnUtil.putParam(new GetBillInfo(params));
		try {
			String url = "https://203.0.113.20:8090/epo/intf/bill!queryCurrentTotalBill.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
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
	 * @Description 根据当前登陆用户获取当前账单
	 */
	private class GetBillInfo{
		
		/**
		 * Set from UserInfo when the object is built inside doAction, so it reflects the session
		 * at the time the task runs.
		 */
		private String sessionId = UserInfo.mSessionId;

		public GetBillInfo(String ... params){
		}
	}
}
