/*
 * Registration screen: the activity hosts a single fragment that checks the phone number, SMS
 * code, password, confirmation and protocol checkbox, then submits them with RegisterTask. The
 * code-request cooldown lives in shared preferences as the time of the last request under
 * "register_last_getcode_time". RegisterHandler re-reads that time once per second to update the
 * button, and onResume rebuilds the countdown from it. Writing a time 120 seconds in the past ends
 * the cooldown. On a successful registration the session, account and profile go into
 * EpoApplication, and UserInfo.mLoginState decides whether to offer contract binding or bind right
 * away.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.EpoApplication;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.BindContractTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.task.RegisterTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.until.Const;

public class Activity_Register extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_RegisterStep(), false);
		setTitle(R.string.register);
	}

	/**
	 * Returns the runtime class name, so a subclass would report its own name rather than this
	 * one.
	 */
	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	/**
	 * Returning true with no items added still displays the options menu, which stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static class Fragment_RegisterStep extends BaseFragment {

		/**
		 * Cooldown length in seconds between code requests; the expired sentinel used throughout
		 * is COUNTDOWN_TIME * 2 * 1000 = 120000 ms before now.
		 */
		private static final int COUNTDOWN_TIME = 60;

		CustomButton mNextStep;

		Button mGetCode;

		CustomEditText mPhoneNumber;

		CustomEditText mCode;

		CustomEditText mPassword;

		CustomEditText mPasswordComfirm;

		CustomEditText mEmail;

		private CustomCheckBox mArgee;

		private TextView mAgreeProtol;

		/**
		 * Handler() with no looper argument binds to the looper of the thread that constructs the
		 * fragment, so its ticks run on that thread and may touch the views.
		 */
		private RegisterHandler mHandler = new RegisterHandler();

		/**
		 * Removing any pending tick before posting keeps at most one tick queued, so repeated
		 * calls never make the countdown run faster.
		 */
		public void startCountDown() {
			mHandler.removeMessages(8192);
			mHandler.sendEmptyMessageDelayed(8192, 1000);
		}

		public void stopCountDown() {
			mHandler.removeMessages(8192);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// The layout is inflated without a parent, so its root layout params are not applied;
			// the explicit MATCH_PARENT params below make up for that.
			View view = inflater.inflate(R.layout.fragment_register, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mNextStep = (CustomButton) view.findViewById(R.id.register);
			mGetCode = (Button) view.findViewById(R.id.getcode);
			mPhoneNumber = (CustomEditText) view.findViewById(R.id.phonenumber);
			mCode = (CustomEditText) view.findViewById(R.id.code);
			mPassword = (CustomEditText) view.findViewById(R.id.password);
			mPasswordComfirm = (CustomEditText) view.findViewById(R.id.comfirmpassword);
			mEmail = (CustomEditText) view.findViewById(R.id.email);
			mArgee = (CustomCheckBox) view.findViewById(R.id.protocol_tips);
			mAgreeProtol = (TextView) view.findViewById(R.id.protocol_content);
			return view;
		}

		GetCodeTask mGetCodeTask;
		RegisterTask mRegisterTask;

		/**
		 * Stores an already expired request time so the next registration screen opens with the
		 * code button enabled, then cancels both tasks so their listeners don't touch this
		 * fragment's views after it is gone.
		 */
		@Override
		public void onDestroy() {
			getEditor().putLong("register_last_getcode_time",
					System.currentTimeMillis() - COUNTDOWN_TIME * 2 * 1000).commit();
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.getcode);
			if (mGetCodeTask != null) {
				mGetCodeTask.cancel();
				mGetCodeTask = null;
			}
			if (mRegisterTask != null) {
				mRegisterTask.cancel();
				mRegisterTask = null;
			}
			super.onDestroy();
		}

		/**
		 * Ticks stop while paused; onResume works out the remaining time from the stored
		 * timestamp, so time spent in the background still counts.
		 */
		@Override
		public void onPause() {
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			long last_getcode_time = getSharedPreferences().getLong(
					"register_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();
			// Integer division rounds the elapsed time down: 15,400 ms elapsed gives 15, and the
			// button shows 45. At 60,000 ms elapsed the result is 60, so the button is enabled
			// again. A stored time in the future, or the default 0, also leads to the enabled
			// branch.
			if (last_getcode_time < curr_time && (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
				startCountDown();
				mGetCode.setEnabled(false);
				mGetCode.setText((COUNTDOWN_TIME - (curr_time - last_getcode_time) / 1000) + "");
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mAgreeProtol.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, Activity_WebView.class);
					it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtLoginProtocol.htm");
					it.putExtra("title", getResources().getString(R.string.protocol_tips_content));
					getBaseActivity().startActivity(it);
				}
			});
			// Next step stays enabled only while the protocol checkbox is checked.
			mArgee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mNextStep.setEnabled(true);
					} else {
						mNextStep.setEnabled(false);
					}
				}
			});
			mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in order and the first failure stops the chain. Only that field's
					// toast is shown and that field gets focus.
					if (mPhoneNumber.getText().length() == 0
							|| !PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber.getText().toString())) {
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
						// On a mismatch both password fields are cleared and focus returns to the
						// first one.
						Toast.makeText(mContext, R.string.password_not_same, Toast.LENGTH_SHORT).show();
						mPassword.clearText();
						mPasswordComfirm.clearText();
						mPassword.requestFocus();
					} else {
						InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
						
						// Stays disabled until the task reports finish or cancel, so the form
						// can't be submitted twice while a request is running.
						mNextStep.setEnabled(false);

						// 注册
						if (mRegisterTask != null) {
							// Cancels any earlier task so only the newest request's listener acts
							// on a result.
							mRegisterTask.cancel();
						}
						mRegisterTask = new RegisterTask(mContext, "正在提交注册信息，请稍候",
								new BaseAsyncTask.AsyncTaskManagerListener() {

									@Override
									public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
										// Re-enabled for every outcome, including a failure, so
										// the user can correct the input and retry.
										mNextStep.setEnabled(true);
										if (result != null && result.objectData != null) {
											if (ResponseVo.REGISTER_00.getCode().equals(result.objectData.getCode())) {
												// 登陆成功
												((EpoApplication) getApplication()).setSessionId((String) result.objectData
														.getData().get("sessionId"));
												
												// State 0 shows a dialog that offers binding or
												// home. State 2 binds immediately with the stored
												// UserInfo credentials. Both paths set the state to
												// 1, and any other value skips this block. The
												// account, name, phone, password and email below are
												// saved in every success case, before the user
												// answers the dialog.
												if (UserInfo.mLoginState == 0) {
													((EpoApplication) getApplication())
															.setLoginState(1);
													AlertDialogBuilder builder = new AlertDialogBuilder(mContext);
													builder.setMessage(result.objectData.getMsg())
															.setCancelable(false)
															.setPositiveButton(R.string.bind_contract,
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			getBaseActivity().startActivity(
																					Activity_BindContract.class, true);
																		}
																	})
															.setNegativeButton(R.string.gotohome,
																	new DialogInterface.OnClickListener() {

																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			goHome();
																		}
																	}).show();
												} else if (UserInfo.mLoginState == 2) {
													((EpoApplication) getApplication())
															.setLoginState(1);
													// The bind runs with UserInfo.mLoginAccount and
													// UserInfo.mPassword rather than the values just
													// typed.
													new BindContractTask(mContext, "正在与当前合同帐户绑定，请稍候...",
															new BaseAsyncTask.AsyncTaskManagerListener() {

																@Override
																public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
																	if(result == null || result.objectData == null){
																		Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
																	}else{
																		if (ResponseVo.BIND_CONTRACT_00.getCode().equals(
																				result.objectData.getCode())) {
																			Toast.makeText(mContext, R.string.bind_success, Toast.LENGTH_SHORT)
																					.show();
																		} else {
																			Toast.makeText(mContext, result.objectData.getMsg(),
																					Toast.LENGTH_SHORT).show();
																		}
																	}
																	// Home is opened after any bind result, whether it
																	// succeeded, failed or came back empty.
																	goHome();
																}
																@Override
																public void onLoadCanceled(Context context) {
																}
															}).execute(UserInfo.mLoginAccount, UserInfo.mPassword);

												}
												((EpoApplication) getApplication()).setLoginAccount(mPhoneNumber
														.getText().toString());
												((EpoApplication) getApplication())
														.setUserName((String) result.objectData.getData().get(
																"userName"));
												((EpoApplication) getApplication()).setPhoneNumber(mPhoneNumber
														.getText().toString(), true);
												((EpoApplication) getApplication())
														.setPassword(mPassword.getText().toString());

												((EpoApplication) getApplication()).setEmail(mEmail.getText().toString(), false);
											} else {
												Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT)
														.show();
											}
										} else {
											Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onLoadCanceled(Context context) {
										mNextStep.setEnabled(true);
									}
								});

						// Reset the verification code countdown
						getEditor().putLong("register_last_getcode_time",
								System.currentTimeMillis() - COUNTDOWN_TIME * 2 * 1000).commit();
						// The button is reset before the task starts, since a finished
						// registration no longer needs the pending code cooldown.
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
						// Argument order is code, password, phone, email; RegisterTask reads them
						// by position.
						mRegisterTask.execute(mCode.getText().toString(), mPassword.getText().toString(), mPhoneNumber
								.getText().toString(), mEmail.getText().toString());
					}

				}
			});

			mGetCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mPhoneNumber.getText().length() == 0
							|| !PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mPhoneNumber.requestFocus();
					} else if (!SetEBillAdapter.isMobileNO(mPhoneNumber.getText().toString().trim())) {
						Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();

					} else {
						mCode.requestFocus();
						InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);

						// The countdown starts only if the timestamp was actually saved, because
						// every tick and onResume read it back from preferences.
						if (getEditor().putLong("register_last_getcode_time",
								System.currentTimeMillis()).commit()) {
							mGetCode.setEnabled(false);
							mGetCode.setText(COUNTDOWN_TIME + "");
							startCountDown();
						}
						if (mGetCodeTask != null) {
							mGetCodeTask.cancel();
						}
						mGetCodeTask = new GetCodeTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {

							@Override
							public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
								if (result != null) {
									// Any response code other than CHECKMOBILE_07 cancels the
									// cooldown and shows the server message, so only
									// CHECKMOBILE_07 keeps the countdown running. A null result or
									// null objectData leaves the countdown running as well.
									if (result.objectData != null
											&& !result.objectData.getCode().equals(ResponseVo.CHECKMOBILE_07.getCode())) {
										getEditor().putLong("register_last_getcode_time",
												System.currentTimeMillis() - COUNTDOWN_TIME * 2 * 1000).commit();
										mGetCode.setEnabled(true);
										mGetCode.setText(R.string.getcode);
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
							}

							@Override
							public void onLoadCanceled(Context context) {

							}

						});
						// Phone number first, followed by the fixed "checkMobile" and "1"
						// arguments that GetCodeTask receives by position.
						mGetCodeTask.execute(mPhoneNumber.getText().toString(),"checkMobile","1" );

					}
				}
			});
		}

		/**
		 * Each 8192 tick recalculates the remaining seconds from the stored time and queues the
		 * next tick only while the window is open. The chain ends on its own once 60 seconds have
		 * passed or the timestamp has been reset.
		 */
		private class RegisterHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8192:
					long last_getcode_time = getSharedPreferences().getLong(
							"register_last_getcode_time", 0);
					long curr_time = System.currentTimeMillis();
					if (last_getcode_time < curr_time && (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
						mGetCode.setEnabled(false);
						mGetCode.setText((COUNTDOWN_TIME - (curr_time - last_getcode_time) / 1000) + "");
						startCountDown();
					} else {
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
					}
					break;
				default:
					break;
				}
			}
		}

	}
}
