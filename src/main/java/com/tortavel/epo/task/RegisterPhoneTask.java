/*
 * Posts a password and mobile number, tagged with the fixed device type "ANDROID" and
 * Const.DEVICE_IMEI, from a background task. doAction builds a RegisterPhoneInfo from its
 * arguments, passes it to a fresh HttpConnUtil, posts it and wraps a 2xx body in ResponseData.
 * Unlike the other tasks here that read UserInfo.mSessionId, it sends no session id.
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

public class RegisterPhoneTask extends BaseAsyncTask {

	/**
	 * All constructors pass their arguments unchanged to the matching BaseAsyncTask constructor.
	 */
	public RegisterPhoneTask(Context context, String msgtitle, boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public RegisterPhoneTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public RegisterPhoneTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public RegisterPhoneTask(Context context, String msgtitle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public RegisterPhoneTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public RegisterPhoneTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		// mHttpConnUtil is inherited, and assigning it here means each run posts through a newly
		// built helper.
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new RegisterPhoneInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.10:8090/epo/intf/login!mobileRegister.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				return new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// Timeouts get their own ResponseVo code, which works only because this clause sits
			// ahead of the IOException clause.
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Non-2xx replies and printed protocol or I/O errors all end here as null.
		return null;
	}

	private class RegisterPhoneInfo {

		private String password;
		private String mobile;
		private String deviceType;
		private String deviceId;

		public RegisterPhoneInfo(String... params) {
			// Password comes first, then mobile, so {"pw","m"} gives password "pw" and mobile "m";
			// the device fields are filled only when at least two arguments are given, so a
			// shorter call leaves all four fields null.
			if (params != null && params.length >= 2) {
				this.password = params[0];
				this.mobile = params[1];
				this.deviceType = "ANDROID";
				this.deviceId = Const.DEVICE_IMEI;
			}
		}
	}

}
