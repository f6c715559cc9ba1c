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
 * Posts an email change for the current session. doAction expects the new email as its param.
 */
public class ModEmailTask extends BaseAsyncTask {

	public ModEmailTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	/**
	 * Returns the body on 2xx and a timeout or network-error marker for those failures. Any other
	 * outcome returns null.
	 */
	@Override
	protected ResponseData doAction(String... params) {
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new ModEmailInfo(params));
		// Subclass catches come before IOException. Reordering them breaks compilation.
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!updateEmail.action");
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
		return null;
	}

	private class ModEmailInfo {

		private String sessionId; // 用户的sessionID
		private String email;

		/**
		 * Fields are set only when a param is given. Otherwise every field, sessionId included,
		 * stays null and the object is still posted.
		 */
		public ModEmailInfo(String... params) {
			if (params != null && params.length >= 1) {
				this.sessionId = UserInfo.mSessionId;
				this.email = params[0];
			}
		}
	}

}
