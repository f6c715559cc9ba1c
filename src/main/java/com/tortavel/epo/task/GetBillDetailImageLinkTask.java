/*
 * Asks the server for a bill's image links by print number and account, and returns either a
 * decoded bitmap or the raw reply. doAction posts a GetBillDetailImageLinkInfo object through a
 * fresh HttpConnUtil. On a 2xx status it inspects the first Content-Type header: an octet-stream
 * body is decoded with BitmapFactory, and anything else is returned via getResponseData. Timeouts
 * and network errors map to ResponseVo constants, and every other outcome yields null.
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
 * @Description 根据打印编号得到账单的图片链接
 *
 */
public class GetBillDetailImageLinkTask extends BaseAsyncTask {
	
	public GetBillDetailImageLinkTask(Context mContext,
			AsyncTaskManagerListener callback) {
		super(mContext, callback);
	}

	public GetBillDetailImageLinkTask(Context mContext, String msgTitle,
			AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, callback);
	}

	public GetBillDetailImageLinkTask(Context mContext, String msgTitle,
			boolean isCanCancel, AsyncTaskManagerListener callback) {
		super(mContext, msgTitle, isCanCancel, callback);
	}

	public GetBillDetailImageLinkTask(Context mContext, String msgTitle,
			boolean isCanCancel) {
		super(mContext, msgTitle, isCanCancel);
	}

	public GetBillDetailImageLinkTask(Context mContext, String msgTitle) {
		super(mContext, msgTitle);
	}

	public GetBillDetailImageLinkTask(Context mContext) {
		super(mContext);
	}

	@Override
	protected ResponseData doAction(String... params) {
		
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new GetBillDetailImageLinkInfo(params));
	
		try {
			HttpResponse response = null;
			String url = "https://203.0.113.20:8090/epo/intf/bill!getImageLinks.action";
			response = mHttpConnUtil.post(url);
			// The status comes from the returned HttpResponse, the same object whose headers and
			// entity are read below.
			int statusCode = response.getStatusLine().getStatusCode();
			if(statusCode >= 200 && statusCode < 300){
				Header[] headers = response.getHeaders("Content-Type");
				// With no Content-Type header at all, a 2xx reply falls through to the final null.
				if(headers.length != 0){
					Header header = headers[0];
					if(header.getValue().contains("application/octet-stream")){
						InputStream in = response.getEntity().getContent();
						try {
							// decodeStream returns null if the bytes cannot be decoded, so the
							// ResponseData may hold a null bitmap.
							return new ResponseData(BitmapFactory.decodeStream(in));
						} finally {
							try {
								// Closing happens after the return value is built; a failure to
								// close is only logged, so the decoded bitmap is still returned.
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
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
	public class GetBillDetailImageLinkInfo{
	
		private String sessionId;//SessionID
		private String printID;//打印编号
		private String account;//用户号
		
		public GetBillDetailImageLinkInfo(String ... params){
			if(params != null && params.length >= 2){
				sessionId = UserInfo.mSessionId;
				printID = params[0];
				account = params[1];
			}
		}
	}
}
