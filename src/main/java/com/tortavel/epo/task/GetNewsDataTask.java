/*
 * Loads a page of news by posting a start id and a page size to a fixed news action, with no
 * session id attached. doAction builds a fresh HttpConnUtil, attaches a GetMsgDataInfo holder made
 * from params, posts, and returns the body wrapped in ResponseData for a 2xx status. Timeouts and
 * NetworkErrorException return ResponseVo constants, while non-2xx codes and other IO failures
 * return null.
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

public class GetNewsDataTask extends BaseAsyncTask {

	public GetNewsDataTask(Context context,
			AsyncTaskManagerListener manageListener) {
		super(context, manageListener);
	}

	public GetNewsDataTask(Context context, String progressTitle,
			AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, manageListener);
	}

	public GetNewsDataTask(Context context, String progressTitle,
			boolean cancelFlag, AsyncTaskManagerListener manageListener) {
		super(context, progressTitle, cancelFlag, manageListener);
	}

	public GetNewsDataTask(Context context, String progressTitle,
			boolean cancelFlag) {
		super(context, progressTitle, cancelFlag);
	}

	public GetNewsDataTask(Context context, String progressTitle) {
		super(context, progressTitle);
	}

	public GetNewsDataTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... params) {
		// No params check: with fewer than two params the request is still posted, with both
		// holder fields null.
		super.mHttpConnUtil = new HttpConnUtil(mContext);
		super.mHttpConnUtil.putParam(new GetMsgDataInfo(params));
		try {
			super.mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/news!getNews.action");
			int code = super.mHttpConnUtil.getStatusCode();
			// Only 200 through 299 return the body; for example a 404 falls through to null.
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

		return null;
	}

	/**
	 * Both values are passed through as strings, so nothing here can fail to parse, unlike the
	 * message-center holder of the same name.
	 */
	private class GetMsgDataInfo {
        private String startId;
        private String pageSize;

        public GetMsgDataInfo(String... params) {
            if (params != null && params.length >= 2) {
                startId = params[0];
                pageSize = params[1];
            }
        }
    }

}
