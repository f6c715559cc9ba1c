/*
 * Asks the server for a previous number, keyed by order date, type and area code. doAction wraps
 * the first three request strings in a GetPrevNumInfo, posts it, and returns the body for a 2xx
 * status. Timeouts and network errors map to ResponseVo codes, and other failures return null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetPrevNumTask extends BaseAsyncTask {
	public GetPrevNumTask(Context context, AsyncTaskManagerListener listener) {
		super(context, listener);
	}

	public GetPrevNumTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	public GetPrevNumTask(Context context, String msgTitle, boolean autoCancel, AsyncTaskManagerListener listener) {
		super(context, msgTitle, autoCancel, listener);
	}

	public GetPrevNumTask(Context context, String msgTitle, boolean autoCancel) {
		super(context, msgTitle, autoCancel);
	}

	public GetPrevNumTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}

	public GetPrevNumTask(Context context) {
		super(context);
	}

	private File[] fileArray;

	/**
	 * Stores the given array reference as it is, without copying it.
	 */
	public void setFileArray(File[] pictures) {
		this.fileArray = pictures;
	}

	@Override
	protected ResponseData doAction(String... params) {
		ResponseData result = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		// GetPrevNumInfo carries no session id, unlike the request objects of the other tasks
		// here.
		mHttpConnUtil.putParam(new GetPrevNumInfo(params));
		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/svchall!getPrevNum.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			// Any status outside 200–299 leaves result null.
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			// Caught before IOException, its superclass, so a timeout returns the timeout code.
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

	private class GetPrevNumInfo {
		private String orderDate;

		private String type;

		private String areaCode;

		public GetPrevNumInfo(String... strings) {
			// Null or fewer than three strings leaves all three fields null rather than throwing,
			// so the request is still posted, just without these values.
			if (strings != null && strings.length >= 3) {
				// Order is fixed: 0 orderDate, 1 type, 2 areaCode; a fourth string, if passed, is
				// ignored.
				this.orderDate = strings[0];
				this.type = strings[1];
				this.areaCode = strings[2];
			}
		}
	}
}
