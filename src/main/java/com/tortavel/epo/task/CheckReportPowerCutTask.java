package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class CheckReportPowerCutTask extends BaseAsyncTask {

	public CheckReportPowerCutTask(Context con) {
		super(con);
	}

	public CheckReportPowerCutTask(Context con, String msgtitle,
			boolean cancelable, AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public CheckReportPowerCutTask(Context con, String msgtitle,
			boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public CheckReportPowerCutTask(Context con,
			AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public CheckReportPowerCutTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public CheckReportPowerCutTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	/**
	 * params is ignored and putParam is never called, so the post carries no request object at
	 * all.
	 */
	@Override
	protected ResponseData doAction(String... params) {

		try {
			mHttpConnUtil = new HttpConnUtil(mContext);
			mHttpConnUtil
					.post("https://203.0.113.20:8090/epo/intf/system!isTimeGetStopInfo.action");
			int status = mHttpConnUtil.getStatusCode();
			// Only 200–299 counts as success; a 302 redirect, for example, is not followed here
			// and ends in null.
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

}
