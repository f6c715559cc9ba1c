package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class CreateElecTask extends BaseAsyncTask {

	/**
	 * Set only through setFileArray and read only in doAction, where it is passed to post as is,
	 * with no null or length check here.
	 */
	private File[] fileArray;

	public CreateElecTask(Context con, AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public CreateElecTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public CreateElecTask(Context con, String msgtitle, boolean cancelable,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public CreateElecTask(Context con, String msgtitle, boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public CreateElecTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	public CreateElecTask(Context con) {
		super(con);
	}

	/**
	 * Call before the task runs; the array reference is stored, not copied.
	 */
	public void setFileArray(File[] array) {
		fileArray = array;
	}

	/**
	 * Parameters are positional: 0 prevAddress, 1 prevTime, 2 prevDate, 3 mobile, 4 name, 5
	 * areaCode, 6 validateCode, 7 idType, 8 idCard, 9 voltageGrade, 10 bpType; here areaCode comes
	 * before validateCode, the reverse of CloseAccountTask.
	 */
	@Override
	protected ResponseData doAction(String... params) {

		mHttpConnUtil = new HttpConnUtil(mContext);

		mHttpConnUtil.putParam(new CreateElecInfo(params));

		try {
			// Uses the post overload that takes files and part names alongside the request object
			// set by putParam.
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/apply!createElec.action",
					fileArray,
					new String[] { "housePropertyImage" });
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

	private class CreateElecInfo {
		private String sessionId;
		// 用电地址
		private String prevAddress;
		// 用电容量
		private String prevTime;
		// 预计用电时间
		private String prevDate;
		// 移动电话
		private String mobile;
		// 客户姓名
		private String name;
		// 地市
		private String areaCode;
		// 验证码
		private String validateCode;
		// 证件类型
		private String idType;
		// 证件号码
		private String idCard;
		// 电压等级
		private String voltageGrade;
		// 产权声明书
		private String bpType;

		// 构造函数
		public CreateElecInfo(String... params) {
			// Fewer than eleven parameters leave every field, sessionId included, null, and the
			// post is still made.
			if (params!=null && params.length >= 11) {
				this.sessionId = UserInfo.mSessionId;
				this.prevAddress = params[0];
				this.prevTime = params[1];
				this.prevDate = params[2];
				this.mobile = params[3];
				this.name = params[4];
				this.areaCode = params[5];
				this.validateCode = params[6];
				this.idType = params[7];
				this.idCard = params[8];
				this.voltageGrade = params[9];
				this.bpType = params[10];
			}
		}
	}

}
