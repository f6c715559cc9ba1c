/*
 * Submits a validation code, password, mobile number and email, plus the fixed device type
 * "ANDROID" and Const.DEVICE_IMEI, from a background task. doAction builds a RegisterInfo, gives
 * it to a new HttpConnUtil through putParam before calling post, and reads the status only after
 * post returns. A 2xx reply becomes ResponseData, timeouts and network errors become ResponseVo
 * codes, and everything else yields null.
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

public class RegisterTask extends BaseAsyncTask {

	/**
	 * Each constructor only delegates to the BaseAsyncTask constructor with the same parameters.
	 */
	public RegisterTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public RegisterTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public RegisterTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public RegisterTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public RegisterTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public RegisterTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new RegisterInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/login!register.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			// Any status from 200 to 299 counts as success; 3xx, 4xx and 5xx statuses fall out of
			// the try and reach the final return null.
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// Placed before the IOException clause because SocketTimeoutException extends
			// IOException.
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

	private class RegisterInfo {

		private String validateCode;
		private String password;
		private String mobile;
		private String email;
		private String deviceType;
		private String deviceId;

		public RegisterInfo(String... params) {
			// Order is validation code, password, mobile, email; with three or fewer arguments
			// nothing is set, not even the device fields.
			if (params != null && params.length >= 4) {
				this.validateCode = params[0];
				this.password = params[1];
				this.mobile = params[2];
				this.email = params[3];
				this.deviceType = "ANDROID";
				this.deviceId = Const.DEVICE_IMEI;
			}
		}
	}

}
