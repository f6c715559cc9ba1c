/*
 * Uploads error log files together with descriptive fields. The caller first hands the files to
 * setFileArray and then runs the task. doAction posts the type, file name, level and version
 * arguments with those files under the "errorFile" label, using HttpConnUtil's file-posting
 * overload. A 2xx reply is wrapped in ResponseData, timeouts and network errors become ResponseVo
 * markers, and other failures return null.
 */
package com.tortavel.epo.task;

import android.accounts.NetworkErrorException;
import android.content.Context;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.client.ClientProtocolException;

public class UploadErrorLogTask extends BaseAsyncTask {

	/**
	 * This field is set only through setFileArray and read in doAction, so it must be assigned
	 * before the task executes.
	 */
	private File[] fileArray;
	
	public UploadErrorLogTask(Context context, String msgtitle,
			boolean canCancle, AsyncTaskManagerListener callback) {
		super(context, msgtitle, canCancle, callback);
	}

	public UploadErrorLogTask(Context context, String msgtitle, boolean canCancle) {
		super(context, msgtitle, canCancle);
	}

	public UploadErrorLogTask(Context context, AsyncTaskManagerListener callback) {
		super(context, callback);
	}

	public UploadErrorLogTask(Context context, String msgtitle,
			AsyncTaskManagerListener callback) {
		super(context, msgtitle, callback);
	}

	public UploadErrorLogTask(Context context, String msgtitle) {
		super(context, msgtitle);
	}

	public UploadErrorLogTask(Context context) {
		super(context);
	}

	public void setFileArray(File[] fileArray) {
		this.fileArray = fileArray;
	}
	
	@Override
	protected ResponseData doAction(String... params) {
		ResponseData rd = null;
		mHttpConnUtil = new HttpConnUtil(mContext);
		mHttpConnUtil.putParam(new UpdateBaseInfo(params));
		try {
	        String url = "https://203.0.113.20:8090/epo/intf/system!uploadError.action";
	        // This one-element type array is passed alongside fileArray to the helper's
	        // three-argument post overload.
	        String[] taskTypeArray = {"errorFile"};
			mHttpConnUtil.post(url,fileArray,taskTypeArray);
			int statusCode = mHttpConnUtil.getStatusCode();
	        if (statusCode >= 200 && statusCode < 300) {
	        	rd = new ResponseData(mHttpConnUtil.getResponseData());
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
		return rd;
	}
	
	private class UpdateBaseInfo{
		private String type;
		private String fileName;
		private String level;
		private String version;
		/**
		 * The payload expects type, file name, level and version, in that order. Unlike the other
		 * payloads in this package it carries no session id, and with fewer than four values all
		 * of its fields stay null.
		 */
		public UpdateBaseInfo(String... params) {
			if (null !=params && params.length >= 4) {
				type = params[0];
				fileName = params[1];
				level = params[2];
				version = params[3];
			}
		}
	}
}
