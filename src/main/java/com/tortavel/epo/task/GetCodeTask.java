/*
 * Sends one of several validate-code requests for a mobile number, picking the server action from
 * params[1]: "checkMobile", "getbackpassword", "checkMobileTen" and "phoneLogin" each have their
 * own action, and any other value goes to the default validate-code action. params[0] is the
 * mobile, and except for getbackpassword and phoneLogin, params[2] supplies the type. The chosen
 * post is followed by a status check, and only a 2xx body is wrapped in ResponseData. Timeouts and
 * NetworkErrorException become ResponseVo constants; other IO failures give null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetCodeTask extends BaseAsyncTask {

	/**
	 * Every constructor only forwards its arguments unchanged to the matching BaseAsyncTask
	 * constructor.
	 */
	public GetCodeTask(Context context) {
		super(context);
	}

	public GetCodeTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetCodeTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetCodeTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetCodeTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetCodeTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData result = null;
		try {
			// params[1] selects which code request is sent
			if (params.length >= 2 || params[1].equals("checkMobile") || (params[1].equals("getValidateCode") || (params[1].equals("checkMobileTen")) ||(params[1].equals("phoneLogin")))) {
				// A new HttpConnUtil replaces the inherited field on every call, so parameters
				// from an earlier run are not reused.
				super.mHttpConnUtil = new HttpConnUtil(mContext);
				super.mHttpConnUtil.putParam(new GetCodeInfo(params));
				// Branches are tested in order; a value matching none of them, such as
				// "getValidateCode", reaches the final else.
				if (params[1].equals("checkMobile")) {
					super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!checkMobile.action");
				} else if (params[1].equals("getbackpassword")) {
					super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!getValidateCodeForPassword.action");
				}else if (params[1].equals("checkMobileTen")){
					super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!getValidateCodeForJF.action");
				}else if (params[1].equals("phoneLogin")){
					super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!getMobileVerificationCode.action");
				} else {
					super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!getValidateCode.action");
				}

				int code = super.mHttpConnUtil.getStatusCode();
				// Accepts 200 through 299 only; for example a 302 leaves result null.
				if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
					result = new ResponseData(super.mHttpConnUtil.getResponseData());
				}
			}

		} catch (SocketTimeoutException e) {
			// Caught ahead of IOException, its supertype, so a timeout yields NETWORK_TIMEOUT
			// rather than null.
			result = new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			// Logged only; result stays null, as for a general IOException.
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			result = new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parameter holder handed to putParam, built from the same params array that chose the action.
	 */
	private class GetCodeInfo {
        private String mobile;
        // taken from params[2]; not sent for getbackpassword and phoneLogin
        private String type;

        public GetCodeInfo(String... params) {
            // params[1] is read whenever at least one param is present, so at least two are
            // needed, and three unless params[1] is getbackpassword or phoneLogin; a shorter array
            // throws ArrayIndexOutOfBoundsException.
            if (params != null && params.length >= 1) {
                mobile = params[0];
                if (!params[1].equals("getbackpassword") && !params[1].equals("phoneLogin")){
                	type = params[2];
				}
            }
        }
    }

}
