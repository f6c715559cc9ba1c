/*
 * Queries the arrearage state of an account, choosing one of three server endpoints by a marker in
 * params[1]. doAction picks the branch, attaches the matching parameter object to a new
 * HttpConnUtil and posts it. It then applies one shared status and exception mapping to whichever
 * request was sent. Each parameter object used here takes sessionId from UserInfo and the account
 * from params[0]. The "noUserName" variant adds a validate code from params[2], and the "noUser"
 * variant adds that code plus a mobile from params[3].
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
 * @Description 欠费评估
 *
 */
public class GetArrearageStateTask extends BaseAsyncTask {

	public GetArrearageStateTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetArrearageStateTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetArrearageStateTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetArrearageStateTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetArrearageStateTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetArrearageStateTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);

		try {
			// The length test runs first, so params[1] is only read when it exists, and {"A1"}
			// goes to the last branch. {"A1","noUser","V","M"} takes this branch.
			// {"A1","noUser","V"} is too short here, fails the "noUserName" test too, and ends in
			// the last branch.
			if (params.length >= 4 && params[1].equals("noUser")) {
				mHttpConnUtil.putParam(new GetArrearageInfoNoUser(params));

				String url = "https://203.0.113.20:8090/epo/intf/bill!getArrearageStateNoUser.action";
				mHttpConnUtil.post(url);
			} else if (params.length >= 3 && params[1].equals("noUserName")) {
				mHttpConnUtil.putParam(new GetArrearageInfoNoUserName(params));

				String url = "https://203.0.113.20:8090/epo/intf/bill!getArrearageStateNoUserName.action";
				mHttpConnUtil.post(url);
			} else {
				mHttpConnUtil.putParam(new GetArrearageInfoWithVK(params));
				String url = "https://203.0.113.20:8090/epo/intf/bill!getArrearageState.action";
				mHttpConnUtil.post(url);
			}

			// Shared by all three branches: the status is read after whichever post ran, and only
			// 2xx returns the body.
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Reached on a non-2xx status, or after a ClientProtocolException or other IOException has
		// been logged.
		return null;
	}

	/**
	 * @Description 欠费评估
	 */
	private class GetArrearageInfo {

		private String sessionId;
		private String account;

		public GetArrearageInfo(String... params) {
			if (params != null && params.length > 0) {
				sessionId = UserInfo.mSessionId;
				account = params[0];
			}
		}
	}

	/**
	 * @describe 欠费评估
	 */
	private class GetArrearageInfoWithVK {

		private String sessionId;
		private String account;

		public GetArrearageInfoWithVK(String... params) {
			if (params != null && params.length > 0) {
				sessionId = UserInfo.mSessionId;
				account = params[0];
			}
		}
	}
	
	/**
	 * @describe 欠费评估 无需注册
	 */
	private class GetArrearageInfoNoUser {

		private String sessionId;
		private String account;
		private String validateCode;
		private String mobile;

		/**
		 * Indexes 2 and 3 are read without a length check of their own; doAction only builds this
		 * object when params has at least four entries.
		 */
		public GetArrearageInfoNoUser(String... params) {
			if (params != null && params.length > 0) {
				sessionId = UserInfo.mSessionId;
				account = params[0];
				validateCode = params[2];
				mobile = params[3];
			}
		}
	}

	/**
	 * @describe 欠费评估
	 */
	private class GetArrearageInfoNoUserName {

		private String sessionId;
		private String account;
		private String validateCode;

		public GetArrearageInfoNoUserName(String... params) {
			if (params != null && params.length > 0) {
				sessionId = UserInfo.mSessionId;
				account = params[0];
				validateCode = params[2];
			}
		}
	}
}
