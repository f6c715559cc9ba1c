/*
 * Sends a password reset request with a new password, mobile number and validation code, and
 * returns the server reply or a network status to the BaseAsyncTask caller. doAction packs the
 * first three params into a GetPayInfo object on a fresh HttpConnUtil and posts it. It maps the
 * result like the other tasks: a 2xx body, a timeout or network-error constant, else null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

/** 
 * @Description 找回密码
 *
 */
public class GetBackPasswordTask extends BaseAsyncTask {

	/**
	 * Each constructor only forwards to the matching BaseAsyncTask constructor.
	 */
	public GetBackPasswordTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetBackPasswordTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetBackPasswordTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetBackPasswordTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetBackPasswordTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetBackPasswordTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {
		
		mHttpConnUtil = new HttpConnUtil(mContext);
		// The order is fixed: params[0] is the password, params[1] the mobile and params[2] the
		// validation code. Fewer than three entries throw ArrayIndexOutOfBoundsException here,
		// before the try block, so none of the catch clauses handle it.
		mHttpConnUtil.putParam(new GetPayInfo(params[0], params[1], params[2]));
		
		try {
			String url = "https://203.0.113.20:8090/epo/intf/login!reSetPassword.action";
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
	 * @Description 重设密码的请求参数
	 */
	private class GetPayInfo{
		
		private String password;
		private String mobile;
		private String validateCode;
		
		public GetPayInfo(String password, String mobile, String validateCode) {
			super();
			this.password = password;
			this.mobile = mobile;
			this.validateCode = validateCode;
		}
	}

}
