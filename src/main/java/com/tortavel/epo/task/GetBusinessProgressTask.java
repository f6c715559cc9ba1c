/*
 * Queries business progress for an account. doAction wraps params[0] and the current session id in
 * a GetArrearageInfo object, attaches it to a fresh HttpConnUtil and posts it. A 2xx status
 * returns the body, a timeout or network error returns the matching ResponseVo constant, and
 * anything else returns null.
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
 * @Description 根据帐户获取业务进度
 *
 */
public class GetBusinessProgressTask extends BaseAsyncTask {

	public GetBusinessProgressTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetBusinessProgressTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetBusinessProgressTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetBusinessProgressTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetBusinessProgressTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetBusinessProgressTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {
		
		mHttpConnUtil = new HttpConnUtil(mContext);
		// Only params[0], the account, is used; an empty or null params leaves both fields null,
		// but the post still goes ahead.
		mHttpConnUtil.putParam(new GetArrearageInfo(params));
		
		try {
			String url = "https://203.0.113.20:8090/epo/intf/business!getProgress.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
			if(statusCode >= 200 && statusCode < 300){
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		}catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException subclass, so it has to be caught ahead of
			// the IOException clause to get its own timeout result.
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
	 * @Description 业务进度查询的请求参数
	 */
	private class GetArrearageInfo{
		
		private String sessionId;//SessionID
		private String account;//账户号
		
		public GetArrearageInfo(String ... params){
			// The session id and account are set together, and only when at least one param
			// exists.
			if(params != null && params.length > 0 ){
				sessionId = UserInfo.mSessionId;
				account = params[0];
			}
		}
	}

}
