package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetAccountOwnInfoTask extends BaseAsyncTask {

	public GetAccountOwnInfoTask(Context con,
			AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public GetAccountOwnInfoTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public GetAccountOwnInfoTask(Context con, String msgtitle,
			boolean cancelable, AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public GetAccountOwnInfoTask(Context con, String msgtitle,
			boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public GetAccountOwnInfoTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	public GetAccountOwnInfoTask(Context con) {
		super(con);
	}

	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);

		mHttpConnUtil.putParam(new GetAccountOwnInfo(params));

		try {
			mHttpConnUtil
					.post("https://203.0.113.20:8090/epo/intf/bill!getArrearageInfo.action");
			int status = mHttpConnUtil.getStatusCode();
			if (status >= 200 && status < 300) {
				ResponseData result = new ResponseData(
						mHttpConnUtil.getResponseData());
				return result;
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
		return null;
	}

	private class GetAccountOwnInfo {
		/**
		 * Assigned only alongside account, so without an account no session id is sent either.
		 */
		private String sessionId;
		// 当户电费编号
		private String account;

		public GetAccountOwnInfo(String... params) {
			// Null or empty params leave both fields null, yet doAction still posts; parameters
			// after the first are ignored.
			if (params!=null && params.length>0) {
				this.sessionId = UserInfo.mSessionId;
				this.account = params[0];
			}
		}

	}
}
