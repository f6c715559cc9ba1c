/*
 * Loads a page of the user's messages by posting the session id, a starting id and a page size to
 * a fixed message action. doAction builds a new HttpConnUtil with a GetMsgDataInfo holder made
 * from params, posts, and returns a ResponseData for a 2xx status. Timeouts and
 * NetworkErrorException return ResponseVo constants, while non-2xx codes and other IO failures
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

public class GetMsgCenterDataTask extends BaseAsyncTask {

	public GetMsgCenterDataTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetMsgCenterDataTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetMsgCenterDataTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetMsgCenterDataTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetMsgCenterDataTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	public GetMsgCenterDataTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		// The holder is built outside the try block, so a NumberFormatException from parsing
		// params[0] is not caught here and propagates out of doAction.
		super.mHttpConnUtil = new HttpConnUtil(mContext);
		super.mHttpConnUtil.putParam(new GetMsgDataInfo(params));
		try {
			super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/message!getUserMsg.action");
            int code = super.mHttpConnUtil.getStatusCode();
            // A 200–299 status returns the wrapped body at once; other codes fall through to null.
            if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE) {
				return new ResponseData(super.mHttpConnUtil.getResponseData());
			}
		}catch (SocketTimeoutException e) {
			// Caught ahead of IOException, its supertype, so a timeout yields NETWORK_TIMEOUT.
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

	private class GetMsgDataInfo {
		private String sessionId;
        /**
         * Held as a long, unlike pageSize; with fewer than two params it stays 0, and sessionId
         * and pageSize stay null.
         */
        private long startId;
        private String pageSize;

        public GetMsgDataInfo(String... params) {
            if (params != null && params.length >= 2) {
                sessionId = UserInfo.mSessionId;
                // Long.parseLong accepts a decimal string such as "120"; an empty or null string
                // throws NumberFormatException.
                startId = Long.parseLong(params[0]);
                pageSize = params[1];
            }
        }
    }

}
