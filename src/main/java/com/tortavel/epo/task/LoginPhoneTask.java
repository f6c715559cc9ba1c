/*
 * Posts a mobile number and SMS code, plus the device type and id from Const, to the mobile-login
 * endpoint and wraps the reply in ResponseData. Each doAction call builds a fresh HttpConnUtil,
 * keeps it in the inherited mHttpConnUtil, and posts a LoginPhoneInfo built from the params. A
 * timeout or network error maps to a ResponseVo constant, while any other failure gives null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.Const;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

/**
 * Login with a mobile number and the SMS code sent to it. Params are mobile, then code.
 */
public class LoginPhoneTask extends BaseAsyncTask {

	public LoginPhoneTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	@Override
	protected ResponseData doAction(String... params) {
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new LoginPhoneInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/login!mobileLogin.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			// Only a 2xx status yields parsed response data; a status such as 302 or 500 falls
			// through to the final null.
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

	private class LoginPhoneInfo {

		private String mobile;
		private String validateCode;
		private String deviceType;
		private String deviceId;

		public LoginPhoneInfo(String... params) {
			// Two params are required. With fewer, every field stays null.
			if (params != null && params.length >= 2) {
				this.mobile = params[0];
				this.validateCode = params[1];
				// Device type and id come from Const rather than the params, so any third or later
				// param is ignored.
				this.deviceType = Const.DEVICE_TYPE;
				this.deviceId = Const.DEVICE_IMEI;
			}
		}
	}

}
