/*
 * Queries electricity data for the current session by posting only the session id to a fixed
 * electric action; params are accepted but ignored. doAction builds a fresh HttpConnUtil with a
 * GetPayInfo holder, posts, and wraps a 2xx body in ResponseData. No session check runs first, so
 * the request is sent whatever the session value is. Timeouts and NetworkErrorException return
 * ResponseVo constants, while other IO failures and non-2xx codes return null.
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

public class GetPayTask extends BaseAsyncTask {

	public GetPayTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetPayTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetPayTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetPayTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetPayTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	public GetPayTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		super.mHttpConnUtil = new HttpConnUtil(mContext);
		// params go to GetPayInfo, whose constructor ignores them.
		super.mHttpConnUtil.putParam(new GetPayInfo(params));
		try {
			super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/electric!queryElectric.action");
			int code = super.mHttpConnUtil.getStatusCode();
			// Only 200 through 299 return the body; other codes fall through to null.
			if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
				return new ResponseData(super.mHttpConnUtil.getResponseData());
			}
		}catch (SocketTimeoutException e) {
			// Caught before IOException, its supertype, so a timeout yields NETWORK_TIMEOUT.
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
        } catch (IOException e) {
            e.printStackTrace();
        }

		// Reached on a non-2xx status or after a logged ClientProtocolException or IOException.
		return null;
	}

	private class GetPayInfo {
		/**
		 * Read from static UserInfo when doAction creates the holder.
		 */
		private String sessionId = UserInfo.mSessionId;

		public GetPayInfo(String... params) {
        }
    }

}
