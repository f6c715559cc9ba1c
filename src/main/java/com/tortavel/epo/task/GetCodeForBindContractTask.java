/*
 * Requests a validate code for a mobile number as a background task, wrapping the server's reply
 * in a ResponseData. doAction builds a fresh HttpConnUtil, attaches a GetCodeInfo holder made from
 * params, posts to a fixed server action, then reads the status code; only a 2xx status yields the
 * response body. Timeouts and NetworkErrorException map to ResponseVo status constants, while
 * other IO failures and an empty params array give null.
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

public class GetCodeForBindContractTask extends BaseAsyncTask {

    /**
     * Every constructor forwards its arguments unchanged to the matching BaseAsyncTask
     * constructor.
     */
    public GetCodeForBindContractTask(Context context) {
		super(context);
	}

	public GetCodeForBindContractTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetCodeForBindContractTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetCodeForBindContractTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetCodeForBindContractTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetCodeForBindContractTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData result = null;
		try {
			// With an empty params array nothing is sent and null is returned; params[0] is taken
			// as the mobile number.
			if (params.length >= 1){
				super.mHttpConnUtil = new HttpConnUtil(mContext);
				super.mHttpConnUtil.putParam(new GetCodeInfo(params));
				super.mHttpConnUtil.post("https://203.0.113.20:8090//epo/intf/login!getValidateCodeQueryContract.action");
                int code = super.mHttpConnUtil.getStatusCode();
                // Accepts 200 through 299: a 204 is wrapped, while a 304 or 500 leaves result
                // null.
                if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
                    result = new ResponseData(super.mHttpConnUtil.getResponseData());
				}

			}

		} catch (SocketTimeoutException e) {
			// SocketTimeoutException is an IOException subtype, so it is caught ahead of the
			// IOException clause and a timeout yields NETWORK_TIMEOUT rather than null.
			result = new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			// ClientProtocolException is also an IOException; it is only logged and result stays
			// null.
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			result = new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parameter holder handed to putParam; mobile stays null when params is null or empty.
	 */
	private class GetCodeInfo {
        private String mobile;

        public GetCodeInfo(String... params) {
            if (params != null && params.length >= 1) {
                mobile = params[0];
            }
        }
    }

}
