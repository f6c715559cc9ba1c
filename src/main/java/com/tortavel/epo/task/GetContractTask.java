/*
 * Fetches contract data for the logged-in user by posting only the current session id to a fixed
 * contract action. doAction skips the request and returns null when UserInfo.mSessionId is null or
 * empty. Otherwise it posts a GetContractInfo holder through a new HttpConnUtil and wraps a 2xx
 * body in ResponseData. Timeouts and NetworkErrorException become ResponseVo constants, while
 * other IO failures and non-2xx codes give null; params are accepted but not used.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetContractTask extends BaseAsyncTask {

	public GetContractTask(Context context) {
		super(context);
	}

	public GetContractTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetContractTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetContractTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetContractTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetContractTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData result = null;
		try {
			// TextUtils.isEmpty treats null and the empty string alike, so either one means no
			// network call and a null result.
			if (!TextUtils.isEmpty(UserInfo.mSessionId)) {
				super.mHttpConnUtil = new HttpConnUtil(mContext);
				super.mHttpConnUtil.putParam(new GetContractInfo(params));
				super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/contract!getContract.action");
                int code = super.mHttpConnUtil.getStatusCode();
                // Accepts 200 through 299 only.
                if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                    result = new ResponseData(super.mHttpConnUtil.getResponseData());
				}
			}

		} catch (SocketTimeoutException e) {
			// Caught before IOException, its supertype, so a timeout yields NETWORK_TIMEOUT
			// instead of null.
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
	 * The field initializer reads the session when the holder is created, right after the
	 * emptiness check in doAction. The constructor ignores params.
	 */
	private class GetContractInfo {
		private String sessionId = UserInfo.mSessionId;

		public GetContractInfo(String... params) {


		}
	}

}
