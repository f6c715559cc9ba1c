/*
 * Wraps an AsyncTask so that subclasses only write doAction. execute starts BaseTask, which calls
 * doAction on a background thread. If the result is a JSON ResponseVo carrying the not-login code,
 * it tries one auto-login and, on success, calls doAction again. The optional progress dialog is
 * shown before the work and dismissed before the listener is told of the result or the cancel. An
 * AsyncTask executes only once, so each instance runs once.
 */
package com.tortavel.epo.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.ui.Activity_Login;
import com.tortavel.epo.ui.BaseActivity;
import com.tortavel.epo.until.HttpConnUtil;

import java.io.InputStream;

public abstract class BaseAsyncTask {

	public Context mContext;
	private AsyncTaskManagerListener mCallBack = null;
	private ProgressDialog mProgressDialog;
	private BaseTask mTask;
	public HttpConnUtil mHttpConnUtil;
	private boolean mNeedAutoLogin = true; //是否需要自动登陆标志

	public void setAutoLogin(boolean autoLogin) {
		mNeedAutoLogin = autoLogin;
	}
	
	public void setAsyncTaskManagerListener(
			AsyncTaskManagerListener asyncTaskManagerListener) {
		this.mCallBack = asyncTaskManagerListener;
	}

	
	/**
	 * 不显示提示框
	 */
	public BaseAsyncTask(Context context, AsyncTaskManagerListener callBack) {
		this(context, null, true, callBack);
	}

	/**
	 * 不加回调
	 */
	public BaseAsyncTask(Context context, String msgTitle) {
		this(context, msgTitle, true, null);
	}

	/**
	 * 不加回调
	 */
	public BaseAsyncTask(Context context, String msgTitle, boolean isCancelByClick) {
		this(context, msgTitle, isCancelByClick, null);
	}
	
	public BaseAsyncTask(Context context, String msgTitle, AsyncTaskManagerListener callBack) {
		this(context, msgTitle, true, callBack);
	}
	
	public BaseAsyncTask(Context context) {
		this(context, null, true, null);
	}
	
	/**
	 * Creates a dialog only for a non-null msgTitle. When cancelable, back cancels the whole task
	 * through cancel(), but a touch outside does not.
	 */
	public BaseAsyncTask(Context context, String msgTitle, boolean isCancelByClick, AsyncTaskManagerListener callBack) {
		this.mContext = context;
		mCallBack = callBack;
		mTask = new BaseTask();
		if (msgTitle != null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(msgTitle);
			mProgressDialog.setIndeterminate(false);
			mProgressDialog.setCancelable(isCancelByClick);
			if (isCancelByClick) {
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								BaseAsyncTask.this.cancel();
							}
						});
			}
		}
	}

	public void cancel() {
		// Acts only before FINISHED. It interrupts the background thread and aborts the request
		// through mHttpConnUtil, which is null until a subclass's doAction sets it.
		if (!mTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
			mTask.cancel(true);
			if (mHttpConnUtil != null) {
				mHttpConnUtil.cancle();
			}
		}
	}

	
	public void execute(String... params) {
		mTask.execute(params);
	}

	/**
	 * Runs on the background thread, may return null, and may be called twice in one run when
	 * auto-login succeeds.
	 */
	protected abstract ResponseData doAction(String... params);
	
	public class BaseTask extends AsyncTask<String, Void, ResponseData> {

		@Override
		protected ResponseData doInBackground(String... params) {
			ResponseData responseData = doAction(params);
			if (responseData != null
					&& "application/json".equalsIgnoreCase(responseData.contentType)
					&& responseData.objectData != null
					&& responseData.objectData.getCode().equals(ResponseVo.COMMON_NOT_LOGIN.getCode())) {//未登录
				// mLoginState is reset before auto-login. Another task that then gets not-login
				// sees 0 and returns COMMON_NOT_LOGIN, and the retried result here is not checked
				// again.
				if (UserInfo.mLoginState != 0 && mNeedAutoLogin) {//有登录状态且允许时才尝试自动登陆
					UserInfo.mLoginState = 0;
					if(LoginTask.autoLoginAction(mContext)){
						responseData = doAction(params);
					}else{
						((BaseActivity)mContext).startActivity(Activity_Login.class, true);//跳转登陆页面
						return new ResponseData(ResponseVo.AUTO_LOGIN_FAIL);
					}
				}else{
					return new ResponseData(ResponseVo.COMMON_NOT_LOGIN);
				}
			}
			return responseData;
		}

		@Override
		protected void onCancelled() {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (mCallBack != null) {
				mCallBack.onLoadCanceled(mContext);
			}
		}

		@Override
		protected void onPostExecute(ResponseData result) {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (mCallBack != null) {
				mCallBack.onLoadFinished(mContext, result);
			}
		}

		@Override
		protected void onPreExecute() {
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		}
	}

	public interface AsyncTaskManagerListener {
		public void onLoadFinished(Context context, ResponseData responseData);

		public void onLoadCanceled(Context context);
	}

	/**
	 * contentType records which field is set, and the constructor is chosen by the argument's
	 * static type. new ResponseData(ResponseVo.NETWORK_TIMEOUT) sets objectData and
	 * "application/json", so doInBackground can read its code.
	 */
	public static class ResponseData {

		public Object object;
		public InputStream inputStream;
		public ResponseVo objectData;
		public String contentType;

		public ResponseData(Object object) {
			this.object = object;
			this.contentType = "object";
		}

		public ResponseData(Bitmap object) {
			this.object = object;
			this.contentType = "image/JPEG";
		}

		public ResponseData(ResponseVo object) {
			this.objectData = object;
			this.contentType = "application/json";
		}

		public ResponseData(InputStream responseBodyAsStream) {
			this.inputStream = responseBodyAsStream;
			this.contentType = "stream";
		}
	}
}
