package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class ConnCustomServiceTask extends BaseAsyncTask {

	public ConnCustomServiceTask(Context con,
			AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public ConnCustomServiceTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public ConnCustomServiceTask(Context con, String msgtitle,
			boolean cancelable, AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public ConnCustomServiceTask(Context con, String msgtitle,
			boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public ConnCustomServiceTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	public ConnCustomServiceTask(Context con) {
		super(con);
	}

	/**
	 * Any parameters are passed on to ConnCustomServiceInfo, which ignores them, so the task may
	 * be executed with none.
	 */
	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);

		mHttpConnUtil.putParam(new ConnCustomServiceInfo(params));

		try {
			mHttpConnUtil
					.post("https://203.0.113.20:8090/epo/intf/online!getBill.action");
			int status = mHttpConnUtil.getStatusCode();
			// A status outside 200–299, such as 500, skips this block and ends in the null return
			// below.
			if (status >= 200 && status < 300) {
				ResponseData result = new ResponseData(
						mHttpConnUtil.getResponseData());
				return result;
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

	private class ConnCustomServiceInfo {
		/**
		 * The only value sent; it is read from UserInfo when doAction builds this object.
		 */
		private String sessionId = UserInfo.mSessionId;

		/**
		 * The body is empty, so the parameters have no effect on the request.
		 */
		public ConnCustomServiceInfo(String... params) {
			
		}
	}
}
