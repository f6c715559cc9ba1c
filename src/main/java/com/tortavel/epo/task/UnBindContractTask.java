/*
 * Unbinds a contract account from the signed-in user over HTTP. doAction packs the account from
 * the first argument with the current session id into a BindContractInfo, posts it through a new
 * HttpConnUtil, and wraps the body of a 2xx reply in ResponseData. Timeouts and network errors
 * return marker ResponseData objects. Protocol or other I/O failures and non-2xx codes return
 * null.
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
 * 
 * @类名: UnBindContractTask
 * @覆盖了的方法:doAction 
 *
 * @类功能描述:解绑合同号
 */
public class UnBindContractTask extends BaseAsyncTask {

	public UnBindContractTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public UnBindContractTask(Context context, String msgtitle,
			AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public UnBindContractTask(Context context, String msgtitle,
			boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public UnBindContractTask(Context context, String msgtitle,
			boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public UnBindContractTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public UnBindContractTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData rd = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new BindContractInfo(params));
		try {
			String url = "https://203.0.113.20:8090/epo/intf/contract!unbindContract.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
	        if (statusCode >= 200 && statusCode < 300) {
	        	rd = new ResponseData(mHttpConnUtil.getResponseData());
	        }
		} catch (SocketTimeoutException e) {
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			// Protocol failures are only logged, so execution falls through and returns the
			// still-null rd.
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rd;
		
	}

	private class BindContractInfo{
		private String sessionId;
		private String contractAccount;
		
		/**
		 * The session id is read when the payload is built, at the start of doAction. With no
		 * arguments both fields stay null, but the payload is still posted.
		 */
		public BindContractInfo(String... params) {
			if (null != params && params.length >= 1) {
				sessionId = UserInfo.mSessionId;
				contractAccount = params[0];
			}
		}
	}
}
