/*
 * Sends a user's feedback to the server in the background. doAction wraps the four string
 * arguments and the current session id in a SuggestionData payload, posts it through a fresh
 * HttpConnUtil, and turns the reply into a ResponseData. Callers get a parsed reply only for a 2xx
 * status. A timeout or network error returns a marker ResponseData, and every other outcome
 * returns null.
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

public class SuggestionFeedBackTask extends BaseAsyncTask {

	public SuggestionFeedBackTask(Context context, String msgtitle,
			boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public SuggestionFeedBackTask(Context context, String msgtitle,
			boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public SuggestionFeedBackTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public SuggestionFeedBackTask(Context context, String msgtitle,
			AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public SuggestionFeedBackTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public SuggestionFeedBackTask(Context context) {
		super(context);
	}
	
	@Override
	protected ResponseData doAction(String... params) {
		ResponseData rd = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new SuggestionData(params));
		// The timeout and protocol handlers must come before the IOException handler because both
		// exception types extend IOException; otherwise they would be unreachable and the class
		// would not compile.
		try {
			String url = "https://203.0.113.20:8090/epo/intf/apply!feedBack.action";
			mHttpConnUtil.post(url);
			int statusCode = mHttpConnUtil.getStatusCode();
	        // Only 2xx codes are parsed, so a 200 or 204 yields data while a 302 or 500 leaves rd
	        // null.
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

	private class SuggestionData{
		private String sessionId;
		private String mobile;
		private String name;
		private String email;
		private String feedback;
		
		
		/**
		 * params are read as mobile, name, email and feedback, in that order. With null or fewer
		 * than four values every field stays null, the session id included, and values past the
		 * fourth are ignored.
		 */
		public SuggestionData(String... params) {
			if (null != params && params.length >= 4) {
				sessionId = UserInfo.mSessionId;
				mobile = params[0];
				name = params[1];
				email = params[2];
				feedback = params[3];
			}
		}
	}
}
