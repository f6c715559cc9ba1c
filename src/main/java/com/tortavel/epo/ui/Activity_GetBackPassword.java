/*
 * Lets a user reset a password by phone: one button requests a verification code, another checks
 * the form and submits the new password, phone number and code. The activity only hosts the
 * fragment that does this work. A shared-preferences time stored under
 * "getbackpassword_last_getcode_time" drives the 60-second cooldown between code requests. The
 * get-code click writes the current time, and a handler ticks once a second, recomputing the
 * remaining seconds from that time. Resets write a time 120 seconds in the past so the cooldown
 * reads as expired, and because the time lives in preferences, onResume can pick up a countdown
 * left running when the screen was paused.
 */
package com.tortavel.epo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetBackPasswordTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.task.RegisterTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.until.Const;

public class Activity_GetBackPassword extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_GetBackPassword(), false);
		setTitle(R.string.getbackpassword);
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static class Fragment_GetBackPassword extends BaseFragment {
		@Override
		public void onDestroy() {
			// Backdating the stored request time by 120 seconds, twice the 60-second window, makes
			// the next visit show the button enabled instead of resuming a countdown.
			getEditor().putLong("getbackpassword_last_getcode_time", System.currentTimeMillis() - 120 * 1000).commit();
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.getcode);
			if (null != mGetCodeTask) {
				mGetCodeTask.cancel();
				mGetCodeTask = null;
			}
			if (null != mRegisterTask) {
				mRegisterTask.cancel();
				mRegisterTask = null;
			}
			super.onDestroy();
		}

		CustomButton mNextStep;
		Button mGetCode;
		CustomEditText mPhoneNumber;
		CustomEditText mCode;
		CustomEditText mPassword;
		CustomEditText mPasswordComfirm;
		/**
		 * A Handler built with no arguments binds to the looper of the thread creating the
		 * fragment, normally the main thread, so its ticks may update views.
		 */
		private GetBackPasswordHandler mHandler = new GetBackPasswordHandler();
		/**
		 * Cooldown length in seconds; the get-code click also writes "60" literally as the first
		 * label, so the two must change together.
		 */
		private final static int COUNTDOWN_TIME = 60;

		public void startCountDown() {
			// Removing any queued tick first keeps at most one tick pending, so repeated calls do
			// not make the countdown run faster.
			mHandler.removeMessages(8192);
			mHandler.sendEmptyMessageDelayed(8192, 1000);
		}

		public void stopCountDown() {
			mHandler.removeMessages(8192);
		}

		/**
		 * Message 8192 is the one-second countdown tick; any other message code is ignored.
		 */
		private class GetBackPasswordHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8192:
					// 定时获取验证码
					long last_getcode_time = getSharedPreferences().getLong("getbackpassword_last_getcode_time", 0);
					long curr_time = System.currentTimeMillis();
					// Remaining seconds come from the stored time rather than from counting ticks,
					// so late delivery does not drift the display: 15.7 seconds after a request,
					// integer division gives 15 and the button shows 45. A stored time in the
					// future, such as after a clock change, fails the first test and goes to the
					// enabled branch.
					if (last_getcode_time < curr_time
							&& ((curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME)) {
						mGetCode.setEnabled(false);
						mGetCode.setText(COUNTDOWN_TIME - (curr_time - last_getcode_time) / 1000 + "");
						// The tick reposts itself only while the window is open; once 60 or more
						// seconds have passed, the else branch ends the chain.
						startCountDown();
					} else {
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);

					}
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_getbackpassword, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mNextStep = (CustomButton) view.findViewById(R.id.register);
			mGetCode = (Button) view.findViewById(R.id.getcode);
			mPhoneNumber = (CustomEditText) view.findViewById(R.id.phonenumber);
			mCode = (CustomEditText) view.findViewById(R.id.code);
			mPassword = (CustomEditText) view.findViewById(R.id.password);
			mPasswordComfirm = (CustomEditText) view.findViewById(R.id.comfirmpassword);
			mEmail = (CustomEditText) view.findViewById(R.id.email);
			return view;
		}

		@Override
		public void onPause() {
			// Ticks stop while the fragment is paused; onResume restarts them from the stored
			// time.
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			// 定时获取验证码
			long last_getcode_time = getSharedPreferences().getLong("getbackpassword_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();
			// Same calculation as the handler tick, done here so the label is right as soon as the
			// screen returns rather than one second later.
			if (last_getcode_time < curr_time && ((curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME)) {
				startCountDown();
				mGetCode.setEnabled(false);
				mGetCode.setText(COUNTDOWN_TIME - (curr_time - last_getcode_time) / 1000 + "");
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}

		GetCodeTask mGetCodeTask;
		private CustomEditText mEmail;
		private RegisterTask mRegisterTask;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mNextStep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checks run in a fixed order and stop at the first failure, showing one
					// message and focusing that field; the password length must lie between
					// Const.MIN_PASSWORD_LENGTH and Const.MAX_PASSWORD_LENGTH inclusive.
					if (mPhoneNumber.getText().length() == 0
							|| !PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber.getText().toString().trim())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mPhoneNumber.requestFocus();
					} else if (mCode.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_code, Toast.LENGTH_SHORT).show();
						mCode.requestFocus();
					} else if (mPassword.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
					} else if (mPassword.getText().length() < Const.MIN_PASSWORD_LENGTH || mPassword.getText().length() > Const.MAX_PASSWORD_LENGTH) {
						Toast.makeText(mContext, R.string.invaild_password, Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
					} else if (mPasswordComfirm.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_comfirm_password, Toast.LENGTH_SHORT).show();
						mPasswordComfirm.requestFocus();
					} else if (!mPasswordComfirm.getText().toString().equals(mPassword.getText().toString())) {
						Toast.makeText(mContext, R.string.repeat_input_new_password, Toast.LENGTH_SHORT).show();
						mPassword.clearText();
						mPasswordComfirm.clearText();
						mPassword.requestFocus();
					} else {
						InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
						// Disabling the button blocks a second submit while the request runs; both
						// listener callbacks turn it back on.
						mNextStep.setEnabled(false);

						// Submitting clears the cooldown, so a fresh code can be requested right
						// away if this attempt fails.
						getEditor().putLong("getbackpassword_last_getcode_time", System.currentTimeMillis() - 120 * 1000).commit();
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
						
						// All three values are trimmed and handed to the task in the order
						// password, phone number, code.
						new GetBackPasswordTask(mContext, "正在提交，请稍后...", new BaseAsyncTask.AsyncTaskManagerListener() {
							@Override
							public void onLoadFinished(Context loader, BaseAsyncTask.ResponseData result) {
								if (null != result && null != result.objectData) {
									// Only a response code equal to ResponseVo.QUERY_TOTAL_BILL_00
									// counts as success and opens the confirmation dialog; any
									// other code shows the server's message, and a null result
									// shows nothing.
									if (result.objectData.getCode().equals(ResponseVo.QUERY_TOTAL_BILL_00.getCode())) {
										AlertDialog alertDialog = createAlertDialog();
										alertDialog.show();

									} else {
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
								// The submit button is re-enabled whenever the request finishes.
								mNextStep.setEnabled(true);

							}

							@Override
							public void onLoadCanceled(Context loader) {
								mNextStep.setEnabled(true);
							}
						}).execute(mPassword.getText().toString().trim(), mPhoneNumber.getText().toString().trim(), mCode.getText().toString().trim());
					}
				}
			});

			mGetCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPhoneNumber.getText().length() == 0
							&& !PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mPhoneNumber.requestFocus();
					} else if (!SetEBillAdapter.isMobileNO(mPhoneNumber.getText().toString().trim())) {
						Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
					} else {
						mCode.requestFocus();
						InputMethodManager imm = (InputMethodManager) getBaseContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);

						// The countdown starts only if the new time was committed, because each
						// tick reads that time back from preferences.
						if (getEditor().putLong("getbackpassword_last_getcode_time", System.currentTimeMillis()).commit()) {
							mGetCode.setEnabled(false);
							mGetCode.setText("60");
							startCountDown();
						}

						// A request still running is cancelled before the new task replaces the
						// reference.
						if (null != mGetCodeTask) {
							mGetCodeTask.cancel();
						}

						mGetCodeTask = new GetCodeTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {
							@Override
							public void onLoadFinished(Context loader, BaseAsyncTask.ResponseData result) {
								// Any response code other than ResponseVo.CHECKMOBILE_07 ends the
								// cooldown at once and shows the server message, so the user can
								// retry; with CHECKMOBILE_07 or a null result the countdown keeps
								// running.
								if (null != result && null != result.objectData && !result.objectData.getCode().equals(ResponseVo.CHECKMOBILE_07.getCode())) {
									getEditor().putLong("getbackpassword_last_getcode_time",
											System.currentTimeMillis() - 120 * 1000).commit();
									mGetCode.setEnabled(true);
									mGetCode.setText(R.string.getcode);
									Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onLoadCanceled(Context loader) {
							}
						});
						// The phone number is sent trimmed, as in the submit request. The
						// second argument tags the request with this screen's purpose.
						mGetCodeTask.execute(mPhoneNumber.getText().toString().trim(), "getbackpassword");
					}
				}
			});
		}

		/**
		 * The OK button on the success dialog finishes the hosting activity, closing the whole
		 * reset screen.
		 */
		final AlertDialog createAlertDialog() {
			AlertDialog dialog = new AlertDialogBuilder(mContext).setMessage("您的登录密码已修改成功！")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getBaseActivity().finish();
						}
					}).create();
			return dialog;
		}
	}
}
