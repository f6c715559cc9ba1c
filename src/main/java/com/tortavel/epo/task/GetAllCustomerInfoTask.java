/*
 * Posts the current session id to the server's all-customer-info endpoint and wraps the reply for
 * the BaseAsyncTask caller. doAction builds a fresh HttpConnUtil, hands it a GetAllCustomerInfo
 * parameter object and posts it. It then maps the outcome: a 2xx body, a timeout or network-error
 * constant, or null in every other case.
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
 * @Description 获取账户信息
 *
 */
public class GetAllCustomerInfoTask extends BaseAsyncTask {

	/**
	 * Each constructor only forwards its arguments to the matching BaseAsyncTask constructor.
	 */
	public GetAllCustomerInfoTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetAllCustomerInfoTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetAllCustomerInfoTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetAllCustomerInfoTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetAllCustomerInfoTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetAllCustomerInfoTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {
		
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new GetAllCustomerInfo(params));
		
		try {
			String url = "https://203.0.113.20:8090/epo/intf/customer!getAllCustomerInfo.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
			// Only 2xx counts as success: 200 or 204 return the body, while 302 or 500 fall
			// through to the null at the end.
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
	 * @Description 获取账户信息
	 */
	private class GetAllCustomerInfo{
		
		/**
		 * Read from UserInfo when the object is built, which is at the start of doAction; the
		 * params passed to the constructor are ignored.
		 */
		private String sessionId = UserInfo.mSessionId;

		public GetAllCustomerInfo(String ... params){
		}
	}

}
