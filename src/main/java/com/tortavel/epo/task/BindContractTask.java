/*
 * Sends the session id plus a contract account and password from the first two params to a fixed
 * HTTPS endpoint, returning the wrapped body. A timeout or network error becomes a ResponseVo
 * code. A non-2xx status, protocol error or other IO failure returns null.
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

public class BindContractTask extends BaseAsyncTask {

	/**
	 * 不显示提示框
	 * @param context
	 * @param callBack
	 */
	public BindContractTask(Context context, AsyncTaskManagerListener callBack) {
		super(context,callBack);
	}
	
	/**
	 * 不需要回调
	 * @param context
	 * @param msgTitle 提示框，null为不显示提示框
	 */
	public BindContractTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}
	
	public BindContractTask(Context context, String msgTitle, boolean isCancelByClick, AsyncTaskManagerListener callBack) {
		super(context, msgTitle, isCancelByClick, callBack);
	}
	
	public BindContractTask(Context context, String msgTitle, boolean isCancelByClick) {
		super(context, msgTitle, isCancelByClick);
	}
	
	public BindContractTask(Context context) {
		super(context);
	}
	
	public BindContractTask(Context context, String msgTitle, AsyncTaskManagerListener callBack) {
		super(context, msgTitle, callBack);
	}
	
	@Override
	protected ResponseData doAction(String... params) {
		ResponseData responseData = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		// putParam runs outside the try, and the object is rebuilt on each doAction, so a retry
		// after auto-login picks up the session id then current.
		mHttpConnUtil.putParam(new BindContractInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/contract!bindContract.action");
			int code = mHttpConnUtil.getStatusCode();
			// Any status outside 200–299 returns null instead of a ResponseData.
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
	
	private class BindContractInfo{
		private String contractAccount;
		private String contractPsw;
		private String sessionId;
		
		public BindContractInfo(String... params) {
			// Needs at least two params: params[0] is the account and params[1] the password. With
			// fewer, every field stays null.
			if (params != null && params.length >= 2) {
				this.sessionId = UserInfo.mSessionId;
				this.contractAccount = params[0];
				this.contractPsw = params[1];
			}
		}
	}
}
