/*
 * Fetches the detail image of a bill by print number and account, and returns a decoded bitmap or
 * the raw reply. doAction posts a GetBillDetailImageInfo object through a fresh HttpConnUtil. On a
 * 2xx status the first Content-Type header decides between decoding an octet-stream body with
 * BitmapFactory and returning getResponseData. Timeouts and network errors map to ResponseVo
 * constants, and everything else maps to null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.graphics.BitmapFactory;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/** 
 * @Description 根据打印编号得到账单的图片
 *
 */
public class GetBillDetailImageTask extends BaseAsyncTask {
	
	public GetBillDetailImageTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetBillDetailImageTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetBillDetailImageTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetBillDetailImageTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetBillDetailImageTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetBillDetailImageTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {
		
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new GetBillDetailImageInfo(params));
	
		try {
			HttpResponse response = null;
			String url = "https://203.0.113.20:8090/epo/intf/bill!getBillDetailImageUrl.action";
			response = mHttpConnUtil.post(url);
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode >= 200 && statusCode < 300){
				Header[] headers = response.getHeaders("Content-Type");
				// A 2xx reply with no Content-Type header reaches the final null.
				if(headers.length != 0){
					Header header = headers[0];
					if(header.getValue().contains("application/octet-stream")){
						InputStream in = response.getEntity().getContent();
						try {
							// decodeStream yields null for bytes it cannot decode, and that null
							// is wrapped as it is.
							return new ResponseData(BitmapFactory.decodeStream(in));
						} finally {
							// An IOException from close is not caught here. Thrown from finally,
							// it replaces the pending return and goes to the IOException clause
							// below, so the method ends with null.
							in.close();
						}
					}else{
						return new ResponseData(mHttpConnUtil.getResponseData());
					}
				}
			}
		}catch (SocketTimeoutException e) {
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
	
	/**
	 * 根据打印编号获得当前账户的账单
	 */
	public class GetBillDetailImageInfo{
	
		private String sessionId;//SessionID
		private String printID;//打印编号
		private String account;//用户号
		
		public GetBillDetailImageInfo(String ... params){
			// The fields stay null unless at least two params are given: params[0] is the print
			// number and params[1] the account, and any further entries are ignored.
			if(params != null && params.length >= 2){
				sessionId = UserInfo.mSessionId;
				printID = params[0];
				account = params[1];
			}
		}
	}
}
