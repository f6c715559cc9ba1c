/*
 * Fetches the progress detail of a business request, which the server may return as an HTML page.
 * doAction builds a NewQueryProgressDetailParam from six request strings plus the session id and
 * posts it. On a 2xx status it checks the Content-Type header and reads the body directly from the
 * entity for HTML, or through HttpConnUtil otherwise. Timeouts and network errors map to
 * ResponseVo codes, and other failures return null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

public class GetProgressDetailTask extends BaseAsyncTask {
	public GetProgressDetailTask(Context context, AsyncTaskManagerListener listener) {
		super(context, listener);
	}

	public GetProgressDetailTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	public GetProgressDetailTask(Context context, String msgTitle, boolean autoCancel, AsyncTaskManagerListener listener) {
		super(context, msgTitle, autoCancel, listener);
	}

	public GetProgressDetailTask(Context context, String msgTitle, boolean autoCancel) {
		super(context, msgTitle, autoCancel);
	}

	public GetProgressDetailTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}

	public GetProgressDetailTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... request) {
		ResponseData result = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new NewQueryProgressDetailParam(request));

		try {
			// The HttpResponse returned by post is kept here, unlike in the sibling tasks, because
			// its headers and entity are read below.
			HttpResponse response = mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/business!getProgressWeb.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			if (statusCode >= 200 && statusCode < 300) {
				// Only the first Content-Type header is checked. Because contains is used, a value
				// such as "text/html; charset=UTF-8" also counts as HTML. With no such header, the
				// body is read through HttpConnUtil.
				Header[] headers = response.getHeaders("Content-Type");
				// HTML responses are read as raw text from the entity
				if (headers.length != 0 && headers[0].getValue().contains("text/html"))
					result = new ResponseData(EntityUtils.toString(response.getEntity()));
				else
					result = new ResponseData(mHttpConnUtil.getResponseData());
			}
		} catch (SocketTimeoutException e) {
			// Must precede the IOException catch; EntityUtils.toString can also throw IOException,
			// which lands in the generic branch and returns null.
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
	 * Public, static and Serializable, unlike the private request classes in the other tasks, so
	 * callers can build or pass it on without a task instance.
	 */
	public static class NewQueryProgressDetailParam implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized instances compatible as long as the class
		 * stays compatible.
		 */
		private static final long serialVersionUID = 6117696234131937277L;

		public String prevNum;
		public String buzType;
		public String account;
		public String customName;
		public String useEleAddr;
		public String prevDate;
		public String sessionId;

		/**
		 * Requires at least six strings in this order: prevNum, buzType, account, customName,
		 * useEleAddr, prevDate. Fewer throw ArrayIndexOutOfBoundsException, and a null array
		 * throws NullPointerException.
		 */
		public NewQueryProgressDetailParam(String... strings) {
			this.prevNum = strings[0];
			this.buzType = strings[1];
			this.account = strings[2];
			this.customName = strings[3];
			this.useEleAddr = strings[4];
			this.prevDate = strings[5];
			// The session id is filled in from UserInfo, not from the arguments.
			this.sessionId = UserInfo.mSessionId;
		}
	}
}
