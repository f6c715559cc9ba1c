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

public class ElecTransferTask extends BaseAsyncTask {

	/**
	 * doAction sends this array with the part names idFrontImage, idReverseImage, bankImage,
	 * accountFrontImage and accountReverseImage, in that order.
	 */
	private File[] fileArray;

	public ElecTransferTask(Context con,
			AsyncTaskManagerListener listener) {
		super(con, listener);
	}

	public ElecTransferTask(Context con, String msgtitle,
			AsyncTaskManagerListener listener) {
		super(con, msgtitle, listener);
	}

	public ElecTransferTask(Context con, String msgtitle,
			boolean cancelable, AsyncTaskManagerListener listener) {
		super(con, msgtitle, cancelable, listener);
	}

	public ElecTransferTask(Context con, String msgtitle,
			boolean cancelable) {
		super(con, msgtitle, cancelable);
	}

	public ElecTransferTask(Context con, String msgtitle) {
		super(con, msgtitle);
	}

	public ElecTransferTask(Context con) {
		super(con);
	}

	/**
	 * The reference is stored as given; later changes to the caller's array show up in the upload.
	 */
	public void setFileArray(File[] array) {
		fileArray = array;
	}

	@Override
	protected ResponseData doAction(String... params) {
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new ElecTransferInfo(params));

		try {
			// The branch depends only on the first slot; a null in a later slot does not trigger
			// packing.
			if (fileArray[0] == null) {// 跳过空文件，只上传三张图片
				// Packing example: {null, a, b, c, null} yields {a, b, c}, because index advances
				// only on non-null entries, so files keep their relative order; with fewer than
				// three files the tail stays null.
				File[] fileArry = new File[3];
				int index = 0;
				for (int i=0; i<fileArray.length; i++) {
					if (fileArray[i]!=null) {
						fileArry[index] =fileArray[i];
						index = index + 1;
					}
				}
				// The three names here are the first three of the five used in the full upload
				// below.
				mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/apply!ownerShip.action",
						fileArry,
						new String[] { "idFrontImage", "idReverseImage",
								"bankImage" });
			}else {
				mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/apply!ownerShip.action",
						fileArray,
						new String[] { "idFrontImage", "idReverseImage",
								"bankImage", "accountFrontImage",
								"accountReverseImage" });
			}
			// Both branches share this status check and the reply handling after it.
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

	private class ElecTransferInfo {
		private String sessionId;
		// 地市
		private String areaCode;
		// 用电地址
		private String address;
		// 原电费号
		private String orgAccount;
		// 原户名
		private String orgName;
		// 新户开户证件类型
		private String newBankIdType;
		// 新户开户证件号码
		private String newBankIdCard;
		// 新户开户人姓名
		private String newBankUserName;
		// 开户行类行（XXX银行XX支行）
		private String newBank;
		// 开户账号
		private String newBankAccount;
		// 新户人姓名
		private String newName;
		// 新户人证件类型
		private String newIdType;
		// 新户人证件号码
		private String newIdCard;
		// 新户人移动电话
		private String newMobile;
		// 新户人邮箱
		private String newEmail;

		/**
		 * Parameters are positional: 0 areaCode, 1 address, 2 orgAccount, 3 orgName, 4
		 * newBankIdType, 5 newBankIdCard, 6 newBankUserName, 7 newBank, 8 newBankAccount, 9
		 * newName, 10 newIdType, 11 newIdCard, 12 newMobile, 13 newEmail.
		 */
		public ElecTransferInfo(String... params) {
			// With fewer than fourteen parameters every field, sessionId included, stays null and
			// the request is still posted.
			if (params!= null && params.length >= 14) {
				this.sessionId = UserInfo.mSessionId;
				this.areaCode = params[0];
				this.address = params[1];
				this.orgAccount = params[2];
				this.orgName = params[3];
				this.newBankIdType = params[4];
				this.newBankIdCard = params[5];
				this.newBankUserName = params[6];
				this.newBank = params[7];
				this.newBankAccount = params[8];
				this.newName = params[9];
				this.newIdType = params[10];
				this.newIdCard = params[11];
				this.newMobile = params[12];
				this.newEmail = params[13];
			}
		}
	}
}
