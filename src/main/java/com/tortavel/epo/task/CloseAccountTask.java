package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class CloseAccountTask extends BaseAsyncTask {

	public CloseAccountTask(Context con,
			AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public CloseAccountTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public CloseAccountTask(Context con, String msgtitle,
			boolean cancelable, AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public CloseAccountTask(Context con, String msgtitle,
			boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public CloseAccountTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	public CloseAccountTask(Context con) {
		super(con);
	}

	/**
	 * Parameters are positional: 0 account, 1 prevAddress, 2 prevTime, 3 prevDate, 4 mobile, 5
	 * name, 6 validateCode, 7 areaCode, 8 idType, 9 idCard; callers must keep this order.
	 */
	@Override
	protected ResponseData doAction(String... params) {

		// A fresh HttpConnUtil is created on every run, so no parameters from an earlier request
		// are reused.
		mHttpConnUtil = new HttpConnUtil(mContext);

		mHttpConnUtil.putParam(new CloseAccountInfo(params));

		try {
			mHttpConnUtil
					.post("https://203.0.113.20:8090/epo/intf/apply!stopElec.action");
			int status = mHttpConnUtil.getStatusCode();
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

	private class CloseAccountInfo {
		/**
		 * Assigned only together with the other fields, so a short parameter list leaves even the
		 * session id null.
		 */
		private String sessionId;
		// 电费号
		private String account;
		// 停电地址(停电原因)
		private String prevAddress;
		// 停电影响时间
		private String prevTime;
		// 预计停电时间
		private String prevDate;
		// 移动电话
		private String mobile;
		// 客户姓名
		private String name;
		// 验证码
		private String validateCode;
		// 地市
		private String areaCode;
		// 证件类型
		private String idType;
		// 证件号码
		private String idCard;

		public CloseAccountInfo(String... params) {
			// With fewer than ten parameters, say nine, nothing is assigned, yet doAction still
			// posts the request with every field null; extra parameters beyond ten are ignored.
			if (params!=null && params.length >= 10) {
				this.sessionId = UserInfo.mSessionId;
				this.account = params[0];
				this.prevAddress = params[1];
				this.prevTime = params[2];
				this.prevDate = params[3];
				this.mobile = params[4];
				this.name = params[5];
				this.validateCode = params[6];
				this.areaCode = params[7];
				this.idType = params[8];
				this.idCard = params[9];
			}
		}
	}
}
