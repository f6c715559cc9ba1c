/*
 * Hosts a fragment that changes the user's bound mobile number: the user enters a new number,
 * requests a verification code through GetCodeTask, then submits the number, code and password
 * through ModPhoneNumberTask. The resend countdown is not kept in memory; the preference
 * "modphone_last_getcode_time" stores when the last code was requested. The handler, onResume and
 * the click listeners each recompute the remaining seconds from that time, so the countdown
 * survives pause and resume. Writing a time 120 seconds in the past ends the countdown at once,
 * because the elapsed time then exceeds the 60-second window.
 */
package com.tortavel.epo.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.EpoApplication;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.task.ModPhoneNumberTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

/**
 * 修改电话号码页面
 * 
 */
public class Activity_ModPhoneNumber extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Puts the phone-number fragment into this activity's content area and titles the screen.
		setContentFragment(new Fragment_ModPhoneNumber(), false);
		setTitle(R.string.modify_phonenumber);
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu show even though no items are added to it.
		return true;
	}

	/**
	 * 修改手机号码界面
	 * 
	 */
	public static class Fragment_ModPhoneNumber extends BaseFragment {

		TextView mAccount;
		private TextView mPhoneNumber;
		CustomEditText mNewPhoneNumber;
		CustomEditText mCode;
		CustomEditText mPassword;
		Button mGetCode;
		CustomButton mNextStep;
		GetCodeTask mGetCodeTask;
		ModPhoneNumberTask mModPhoneNumberTask;
		/**
		 * Created with the fragment on the main thread, so countdown ticks run there and may touch
		 * the button directly.
		 */
		private ModPhoneHandler mHandler = new ModPhoneHandler();
		/**
		 * Length of the resend window in seconds; the timestamp arithmetic below divides
		 * milliseconds by 1000 before comparing against it.
		 */
		private static final int COUNTDOWN_TIME = 60;// 间隔60秒

		/**
		 * 启动倒计时
		 */
		public void startCountDown() {
			// Removing any pending tick first keeps only one tick queued, so repeated calls never
			// make the countdown run faster.
			mHandler.removeMessages(8192);
			mHandler.sendEmptyMessageDelayed(8192, 1000);
		}

		/**
		 * 停止倒计时
		 */
		public void stopCountDown() {
			mHandler.removeMessages(8192);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_modphonenumber, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mAccount = (TextView) view.findViewById(R.id.useraccount);
			mPhoneNumber = (TextView) view.findViewById(R.id.phone_value);
			mNextStep = (CustomButton) view.findViewById(R.id.save);
			mGetCode = (Button) view.findViewById(R.id.getcode);
			mNewPhoneNumber = (CustomEditText) view
					.findViewById(R.id.newphonenumber);
			mCode = (CustomEditText) view.findViewById(R.id.code);
			mPassword = (CustomEditText) view.findViewById(R.id.password);
			return view;
		}

		@Override
		public void onDestroy() {
			// Stores a time 120 seconds in the past: elapsed time is then 120 s, not under 60, so
			// a later onResume finds no countdown running and leaves the button enabled.
			getEditor().putLong("modphone_last_getcode_time",
					System.currentTimeMillis() - 2 * COUNTDOWN_TIME * 1000)
					.commit();
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.getcode);
			// Cancels running requests so their callbacks do not touch this fragment's views after
			// it is gone.
			if (mGetCodeTask != null) {
				mGetCodeTask.cancel();
				mGetCodeTask = null;
			}
			if (mModPhoneNumberTask != null) {
				mModPhoneNumberTask.cancel();
				mModPhoneNumberTask = null;
			}
			super.onDestroy();
		}

		@Override
		public void onPause() {
			// Stops ticking while hidden; onResume rebuilds the countdown from the stored
			// timestamp, so no seconds are lost.
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			long last_getcode_time = getSharedPreferences().getLong(
					"modphone_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();
			// The first test skips timestamps that are not earlier than now, for example after the
			// clock moves back. With the default of 0 the elapsed time is huge, so the button
			// stays enabled. Example: a request made 15.4 s ago gives 15 whole seconds elapsed, so
			// the button shows 45.
			if (last_getcode_time < curr_time
					&& (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {// 设置按鈕状态为不可然用，并初始化秒数
				startCountDown();
				mGetCode.setEnabled(false);
				mGetCode.setText(""
						+ (COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000)));
			} else {// 设置按鈕状态为可点击，并初始化时间
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}

		@SuppressLint("HandlerLeak")
		private class ModPhoneHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8192:// 倒计时
					// Each tick re-reads the stored time rather than decrementing a counter, so
					// the shown value always matches wall-clock time since the request.
					long last_getcode_time = getSharedPreferences()
							.getLong(
									"modphone_last_getcode_time",
									0);
					long curr_time = System.currentTimeMillis();
					if (last_getcode_time < curr_time
							&& (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
						mGetCode.setEnabled(false);
						mGetCode.setText(""
								+ (COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000)));
						// Queues the next tick only while time remains; once 60 seconds have
						// passed the else branch re-enables the button and no further tick is
						// posted.
						startCountDown();
					} else {// 设置按鈕状态为可点击，并初始化时间
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
					}
					break;
				}
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mAccount.setText(UserInfo.mUserName);
			mPhoneNumber.setText(UserInfo.mPhoneNumber);
			mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order and stop at the first failure, focusing the offending
					// field. Last come the code and password fields, which are only checked for
					// being non-empty.
					if (mNewPhoneNumber.getText().length() == 0
							&& !PhoneNumberUtils
									.isGlobalPhoneNumber(mNewPhoneNumber
											.getText().toString())) {
						Toast.makeText(mContext,
								R.string.invaild_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
					} else if (mNewPhoneNumber.getText().toString()
							.equals(UserInfo.mPhoneNumber)) {
						Toast.makeText(mContext, R.string.same_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
					} else if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber
							.getText().toString().trim())) {
						Toast.makeText(mContext,
								R.string.invaild_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
					} else if (mCode.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_code,
								Toast.LENGTH_SHORT).show();
						mCode.requestFocus();
					} else if (mPassword.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_password,
								Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
					} else {
						InputMethodManager imm = (InputMethodManager) getBaseActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getBaseActivity()
								.getCurrentFocus().getWindowToken(), 0);
						// Disabled until the task reports finished or canceled, so one submission
						// is sent at a time.
						mNextStep.setEnabled(false);
						if (null != mModPhoneNumberTask) {
							mModPhoneNumberTask.cancel();
						}
						mModPhoneNumberTask = new ModPhoneNumberTask(mContext,
								"正在提交修改信息，请稍候",
								new BaseAsyncTask.AsyncTaskManagerListener() {

									@Override
									public void onLoadFinished(Context context,
											BaseAsyncTask.ResponseData result) {
										mNextStep.setEnabled(true);
										if (null != result
												&& result.objectData != null) {
											// Only the UPDATE_MOBILE_00 code counts as success. It
											// stores the new number in the application, shows the
											// server message and leaves the screen. Any other code
											// just shows the server message and keeps the form.
											if (ResponseVo.UPDATE_MOBILE_00
													.getCode()
													.equals(result.objectData
															.getCode())) {
												((EpoApplication) getApplication())
														.setPhoneNumber(
																mNewPhoneNumber
																		.getText()
																		.toString(),
																true);
												Toast.makeText(
														mContext,
														result.objectData
																.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
												goBack();
											} else {
												Toast.makeText(
														mContext,
														result.objectData
																.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											// A null result or a missing response object gives
											// only a generic error.
											Toast.makeText(mContext,
													R.string.unknow_error,
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onLoadCanceled(Context context) {
										mNextStep.setEnabled(true);
									}
								});
						// 下一个页面时，停止倒计时
						getEditor().putLong("modphone_last_getcode_time",
								System.currentTimeMillis() - 2 * COUNTDOWN_TIME * 1000)
								.commit();
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
						// Arguments in order: current number, new number, password, verification
						// code, account name.
						mModPhoneNumberTask.execute(UserInfo.mPhoneNumber,
								mNewPhoneNumber.getText().toString(),
								mPassword.getText().toString(), mCode.getText()
										.toString(), mAccount.getText()
										.toString());
					}
				}
			});
			mGetCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Validation mirrors the submit button, except a non-mobile number here shows
					// a literal message and does not move focus.
					if (mNewPhoneNumber.getText().length() == 0
							&& !PhoneNumberUtils
									.isGlobalPhoneNumber(mNewPhoneNumber
											.getText().toString())) {
						Toast.makeText(mContext,
								R.string.invaild_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
					} else if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber
							.getText().toString().trim())) {// 判断是否是手机号码
						Toast.makeText(mContext, "请填写正确的手机号码",
								Toast.LENGTH_SHORT).show();
					} else if (mNewPhoneNumber.getText().toString()
							.equals(UserInfo.mPhoneNumber)) {
						Toast.makeText(mContext, R.string.same_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
					} else {
						mCode.requestFocus();
						// The countdown starts only if the timestamp was committed, since every
						// later tick reads it back; the code request is sent either way.
						if (getEditor().putLong("modphone_last_getcode_time",
								System.currentTimeMillis()).commit()) {
							mGetCode.setEnabled(false);
							mGetCode.setText(COUNTDOWN_TIME + "");
							startCountDown();
						}
						// Cancels an earlier code request so only the latest one reports back.
						if (null != mGetCodeTask) {
							mGetCodeTask.cancel();
						}
						mGetCodeTask = new GetCodeTask(mContext,
								new BaseAsyncTask.AsyncTaskManagerListener() {

									@Override
									public void onLoadFinished(Context context,
											BaseAsyncTask.ResponseData result) {
										if (null != result
												&& result.objectData != null) {
											// Any response code other than CHECKMOBILE_07 clears
											// the countdown so the user may ask again at once;
											// with CHECKMOBILE_07 the 60-second wait stays. The
											// server message is shown in both cases, while a null
											// result changes nothing.
											if (!result
													.objectData
													.getCode()
													.equals(ResponseVo.CHECKMOBILE_07
															.getCode())) {// 若返回参数错误，则不重置时间
												getEditor()
														.putLong(
																"modphone_last_getcode_time",
																System.currentTimeMillis()
																		- 2
																		* COUNTDOWN_TIME
																		* 1000)
														.commit();
												mGetCode.setEnabled(true);
												mGetCode.setText(R.string.getcode);
											}
											Toast.makeText(mContext,
													result.objectData.getMsg(),
													Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onLoadCanceled(Context context) {
									}
								});
						// Sends the new number with the fixed arguments "checkMobile" and "2".
						mGetCodeTask.execute(mNewPhoneNumber.getText()
								.toString(), "checkMobile", "2");
					}
				}
			});
		}

		@SuppressWarnings("unused")
		private AlertDialog createAlertDialog() {
			// Builds a one-button dialog whose OK button leaves the screen via goBack.
			AlertDialog dialog = new AlertDialogBuilder(mContext).setMessage(
					"您的手机号码已修改成功！").setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							goBack();
						}
					}).create();
			return dialog;
		}

	}

}
