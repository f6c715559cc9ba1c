/*
 * Fetches the payment history for an account by posting the session id, the account and a type
 * string to a fixed electric action. doAction builds a fresh HttpConnUtil, attaches a
 * GetPayDetailInfo holder made from params, posts, and wraps a 2xx body in ResponseData. Timeouts
 * and NetworkErrorException return ResponseVo constants, while non-2xx codes and other IO failures
 * return null.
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

public class GetPayHistoryTask extends BaseAsyncTask {

	public GetPayHistoryTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetPayHistoryTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetPayHistoryTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetPayHistoryTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetPayHistoryTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	public GetPayHistoryTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		// No params check: with fewer than two params a request is still posted, carrying an empty
		// holder.
		super.mHttpConnUtil = new HttpConnUtil(mContext);
		super.mHttpConnUtil.putParam(new GetPayDetailInfo(params));
		try {
			super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/electric!historyPay.action");
			int code = super.mHttpConnUtil.getStatusCode();
			// A 200–299 status returns the body at once; other codes fall through to null.
			if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
				return new ResponseData(super.mHttpConnUtil.getResponseData());
			}
		}catch (SocketTimeoutException e) {
			// Caught ahead of IOException, its supertype, so a timeout yields NETWORK_TIMEOUT
			// rather than null.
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

	private class GetPayDetailInfo {
		private String sessionId;
        private String account;
		private String type;

        public GetPayDetailInfo(String... params) {
            // Fewer than two params leaves all three fields null, including sessionId, which is
            // only read inside this branch.
            if (params != null && params.length >= 2) {
                sessionId = UserInfo.mSessionId;
                account = params[0];
                type = params[1];

            }
        }
    }

}
