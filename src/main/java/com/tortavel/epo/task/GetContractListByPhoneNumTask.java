/*
 * Queries the contracts tied to a mobile number. It posts the mobile number and a validate code
 * together with the current session id and login account to a fixed contract action. doAction
 * needs at least two params; it then builds a new HttpConnUtil with a GetContractInfo holder,
 * posts, and wraps the body in ResponseData only for a 2xx status. Timeouts and
 * NetworkErrorException map to ResponseVo constants, while fewer than two params, a non-2xx status
 * or other IO failures return null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetContractListByPhoneNumTask extends BaseAsyncTask {

	public GetContractListByPhoneNumTask(Context context) {
		super(context);
	}

	public GetContractListByPhoneNumTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetContractListByPhoneNumTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetContractListByPhoneNumTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetContractListByPhoneNumTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetContractListByPhoneNumTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData result = null;
		try {
			// With fewer than two params nothing is sent and null is returned.
			if (params.length >= 2){
				super.mHttpConnUtil = new HttpConnUtil(mContext);
				super.mHttpConnUtil.putParam(new GetContractInfo(params));
				super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/contract!queryContractByMobile.action");
                int code = super.mHttpConnUtil.getStatusCode();
                // Accepts 200 through 299; anything else leaves result null.
                if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                    result = new ResponseData(super.mHttpConnUtil.getResponseData());
				}
			}

		} catch (SocketTimeoutException e) {
			// Caught before IOException, its supertype, so a timeout becomes NETWORK_TIMEOUT.
			result = new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			result = new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The holder fills its fields only when exactly two params are given: a three-element array
	 * passes the check in doAction, yet the request it posts has all four fields null.
	 */
	private class GetContractInfo {
		private String sessionId;
        private String mobile;
		private String validateCode;
		private String userName;
        public GetContractInfo(String... params) {
            if (params != null && params.length == 2) {
            	// sessionId and userName come from static UserInfo fields at construction time,
            	// not from params; params[0] is the mobile number and params[1] the validate code.
            	sessionId = UserInfo.mSessionId;
                mobile = params[0];
                validateCode = params[1];
                userName = UserInfo.mLoginAccount;
            }
        }
    }

}
