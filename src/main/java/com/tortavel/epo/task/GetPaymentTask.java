/*
 * Posts a payment request to the server and returns the reply as ResponseData. Unlike its sibling
 * tasks, doAction attaches no parameter object before the POST. A 2xx status gives the response
 * body, timeouts and network errors give ResponseVo codes, and every other outcome returns null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetPaymentTask extends BaseAsyncTask {
	public GetPaymentTask(Context context, AsyncTaskManagerListener listener) {
		super(context, listener);
	}

	public GetPaymentTask(Context context, String msgTitle, AsyncTaskManagerListener listener) {
		super(context, msgTitle, listener);
	}

	public GetPaymentTask(Context context, String msgTitle, boolean autoCancel, AsyncTaskManagerListener listener) {
		super(context, msgTitle, autoCancel, listener);
	}

	public GetPaymentTask(Context context, String msgTitle, boolean autoCancel) {
		super(context, msgTitle, autoCancel);
	}

	public GetPaymentTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}

	public GetPaymentTask(Context context) {
		super(context);
	}

	@Override
	protected ResponseData doAction(String... request) {
		ResponseData result = null;
		// No putParam call follows, so the request strings passed to doAction are not read
		// anywhere in this method.
		mHttpConnUtil = new HttpConnUtil(mContext);

		try {
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/payment!payment.action");
			int statusCode = mHttpConnUtil.getStatusCode();
			// A non-2xx status leaves result null, which callers cannot tell apart from a protocol
			// or I/O failure.
			if (statusCode >= 200 && statusCode < 300)
				result = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			result = new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			// NetworkErrorException is an android.accounts checked exception and not an
			// IOException, so its position among the catches does not matter.
			result = new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}
}
