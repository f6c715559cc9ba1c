/*
 * Tells the server that one message has been read. doAction posts the message id from the first
 * argument and the current session id through a new HttpConnUtil, and parses the body only for 2xx
 * replies. Timeouts and network errors map to ResponseVo marker responses, and the rest to null.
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

public class UpdateIsReadTask extends BaseAsyncTask {

	public UpdateIsReadTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public UpdateIsReadTask(Context context, String msgtitle,
			AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public UpdateIsReadTask(Context context, String msgtitle,
			boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public UpdateIsReadTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public UpdateIsReadTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public UpdateIsReadTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData rd = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new UpdateIsReadInfo(params));
		try {
	        String url = "https://203.0.113.20:8090/epo/intf/message!updateMsg.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
	        // For example, a 200 reply gives parsed data, while a 404 leaves rd null.
	        if (statusCode >= 200 && statusCode < 300) {
	        	rd = new ResponseData(mHttpConnUtil.getResponseData());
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
		return rd;
	}

	private class UpdateIsReadInfo{
		private String sessionId;
		private String id;
		/**
		 * At least one argument is required. params[0] is read without a check, so an empty call
		 * throws ArrayIndexOutOfBoundsException while the payload is built, before the try block
		 * in doAction.
		 */
		public UpdateIsReadInfo(String... params) {
			sessionId = UserInfo.mSessionId;
			id = params[0];
		}
	}
}
