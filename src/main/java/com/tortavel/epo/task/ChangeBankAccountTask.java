/*
 * Posts a change of payout bank account as form fields plus up to three image files to a fixed
 * HTTPS endpoint, then wraps the body in a ResponseData. A timeout or network error becomes a
 * ResponseVo code. A non-2xx status, protocol error or other IO failure returns null. Call
 * setFileArray before execute so doAction sees the files.
 */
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

public class ChangeBankAccountTask extends BaseAsyncTask {

	/**
	 * 不显示提示框
	 * @param context
	 * @param callBack
	 */
	public ChangeBankAccountTask(Context context, AsyncTaskManagerListener callBack) {
		super(context,callBack);
	}
	
	/**
	 * 不需要回调
	 * @param context
	 * @param msgTitle 提示框，null为不显示提示框
	 */
	public ChangeBankAccountTask(Context context, String msgTitle) {
		super(context, msgTitle);
	}
	
	public ChangeBankAccountTask(Context context, String msgTitle, boolean isCancelByClick, AsyncTaskManagerListener callBack) {
		super(context, msgTitle, isCancelByClick, callBack);
	}
	
	public ChangeBankAccountTask(Context context, String msgTitle, boolean isCancelByClick) {
		super(context, msgTitle, isCancelByClick);
	}
	
	public ChangeBankAccountTask(Context context) {
		super(context);
	}
	
	public ChangeBankAccountTask(Context context, String msgTitle, AsyncTaskManagerListener callBack) {
		super(context, msgTitle, callBack);
	}
	
	/**
	 * Matched by position to the part names given at the post: idFrontImage, idReverseImage,
	 * bankImage.
	 */
	private File[] fileArray;
	
	public void setFileArray(File[] fileArray) {
		this.fileArray = fileArray;
	}
	
	@Override
	protected ResponseData doAction(String... params) {
		ResponseData responseData = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new ChangeBankAccountInfo(params));
		try {
			// The files and the three names go to HttpConnUtil together. fileArray[0] is sent as
			// idFrontImage, and so on.
			mHttpConnUtil.post("https://203.0.113.20:8090/epo/intf/apply!changPayAccount.action", fileArray, new String[] {"idFrontImage", "idReverseImage", "bankImage"});
			int code = mHttpConnUtil.getStatusCode();
			// Any status outside 200–299 returns null.
			if ((code < 200) || (code >= 300)) {
				return null;
			}
			responseData = new ResponseData(mHttpConnUtil.getResponseData());
		} catch (SocketTimeoutException e) {
			return new ResponseData(ResponseVo.NETWORK_TIMEOUT);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (NetworkErrorException e) {
			return new ResponseData(ResponseVo.NETWORK_ERROR);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return responseData;
	}
	
	private class ChangeBankAccountInfo{
		private String account;
		private String sessionId;
		private String orgAccount;
		private String orgBank;
		private String orgName;
		private String newAccount;
		private String newBank;
		private String newName;
		private String idType;
		private String idCard;
		
		public ChangeBankAccountInfo(String... params) {
			// Needs nine params in a fixed order: id type, id card, old name, old bank, old
			// account, new name, new bank, new account, account. With eight or fewer, every field
			// stays null, the session id included.
			if (params != null && params.length >= 9) {
				this.sessionId = UserInfo.mSessionId;
				this.idType = params[0];
				this.idCard = params[1];
				this.orgName = params[2];
				this.orgBank = params[3];
				this.orgAccount = params[4];
				this.newName = params[5];
				this.newBank = params[6];
				this.newAccount = params[7];
				this.account = params[8];
			}
		}
	}

}
