/*
 * Posts the account and password from the first two params to a fixed HTTPS endpoint and wraps the
 * body in a ResponseData. A timeout or network error becomes a ResponseVo code. A non-2xx status,
 * protocol error or other IO failure returns null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class ATestTask extends BaseAsyncTask {

	/**
	 * 不显示提示框
	 * @param context
	 * @param callBack
	 */
	public ATestTask(Context context, AsyncTaskManagerListener callBack) {
		super(context,callBack);
	}
	
	/**
	 * 不需要回调
	 * @param context
	 * @param msgTitle 提示框，null为不显示提示框
	 */
	public ATestTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}
	
	public ATestTask(Context context, String msgTitle, boolean isCancelByClick, AsyncTaskManagerListener callBack) {
		super(context, msgTitle, isCancelByClick, callBack);
	}
	
	public ATestTask(Context context, String msgTitle, boolean isCancelByClick) {
		super(context, msgTitle, isCancelByClick);
	}
	
	public ATestTask(Context context) {
		super(context);
	}
	
	public ATestTask(Context context, String msgTitle, AsyncTaskManagerListener callBack) {
		super(context, msgTitle, callBack);
	}
	
	@Override
	protected ResponseData doAction(String... params) {
		ResponseData responseData = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		try {
			// With fewer than two params nothing is posted, but the status code is still read from
			// the new HttpConnUtil.
			if (params.length >= 2) {
				GetLoginInfo info = new GetLoginInfo(params);
				mHttpConnUtil.putParam(info);
				mHttpConnUtil.post("https://10.10.62.96:8080/api/document/message/count");
			}
			int code = mHttpConnUtil.getStatusCode();
			// Any status outside 200–299 returns null, and BaseTask's not-login check skips null.
			if ((code < 200) || (code >= 300)) {
				return null;
			}
			responseData = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return responseData;
	}
	
	/**
	 * Holds the values given to putParam. Its fields stay null when params is null or empty.
	 */
	private class GetLoginInfo{
		private String account;
		private String password;
		
		public GetLoginInfo(String... params) {
			if (params != null && params.length > 0) {
				this.account = params[0];
				this.password = params[1];
			}
		}
	}
	
}
