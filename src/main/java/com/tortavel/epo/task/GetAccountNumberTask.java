package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class GetAccountNumberTask extends BaseAsyncTask {

	public GetAccountNumberTask(Context con,
			AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public GetAccountNumberTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public GetAccountNumberTask(Context con, String msgtitle,
			boolean cancelable, AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public GetAccountNumberTask(Context con, String msgtitle,
			boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public GetAccountNumberTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	public GetAccountNumberTask(Context con) {
		super(con);
	}

	/**
	 * Needs at least five parameters in the order name, idCard, bankCardNo, eleNo, mobile; with
	 * fewer, an ArrayIndexOutOfBoundsException is thrown before any request is made, and extra
	 * parameters are ignored.
	 */
	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);

		mHttpConnUtil.putParam(new QueryAccountNumberInfo(params[0],
				params[1], params[2], params[3], params[4]));

		try {
			mHttpConnUtil
					.post("https://203.0.113.20:8090/epo/intf/contract!queryAccount.action");
			int status = mHttpConnUtil.getStatusCode();
			// Only 200–299 is success; for example, 401 falls through to the null return.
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

	private class QueryAccountNumberInfo {
		// 户主名字
		private String name;
		// 身份证号码
		private String idCard;
		// 银行卡号
		private String bankCardNo;
		// 电表地址编号
		private String eleNo;
		// 移动电话
		private String mobile;

		public QueryAccountNumberInfo(String name, String idCard,
				String bankCardNo, String eleNo, String mobile) {
			// Explicit call to Object's constructor; it adds nothing beyond the implicit call.
			super();
			this.name = name;
			this.idCard = idCard;
			this.bankCardNo = bankCardNo;
			this.eleNo = eleNo;
			this.mobile = mobile;
		}

	}
}
