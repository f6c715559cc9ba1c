/*
 * Runs an online account-closing application form. The activity hosts a single fragment under the
 * tag "Activity_CloseAccount" and forwards activity results to it. The fragment shows the contract
 * record passed in the "data" bundle extra. It lets the user pick an appointment time on a
 * calendar screen, request a verification code with GetCodeTask, and submit with CloseAccountTask;
 * on a "00" response it opens the confirmation screen with the collected values. A 60-second
 * resend lockout on the code button is stored in shared preferences under
 * "closeaccount_last_getcode_time", so it survives pause and resume. A Handler that re-posts
 * itself each second drives that countdown.
 */
package com.tortavel.epo.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ContractListAdapter;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.CloseAccountTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;
import com.tortavel.epo.widget.CustomEditText;

/**
 * 在线销户申请
 * 
 */
public class Activity_CloseAccount extends BaseActivity {
	

	@SuppressLint("InlinedApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The tag given here is the one onActivityResult looks up; the two strings must stay equal
		// for results to reach the fragment.
		this.setContentFragment(new Fragment_CloseAccount(), false,
				"Activity_CloseAccount");
		this.setTitle(R.string.transact4);
	}

	@SuppressLint("NewApi") 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Results are passed on to the fragment found by tag, whose handler checks the result code
		// against the calendar constant.
		Fragment_CloseAccount fragment = (Fragment_CloseAccount) getSupportFragmentManager()
				.findFragmentByTag("Activity_CloseAccount");
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getCurrentClassName() {

		return this.getClass().getName();
	}

	/**
	 * 在线销户申请
	 * 
	 */
	public static class Fragment_CloseAccount extends BaseFragment {

		/**
		 * Resend lockout in seconds for the code button; also used to build the expired timestamp
		 * written on destroy and on submit.
		 */
		private static final int COUNTDOWN_TIME = 60;

		/** 日期选择页面的请求码和结果码 */
		private static final int STARTFORRESULT_ORDER_DATE = 26417;

		private TextView name, address, phonenumber;

		CustomEditText mCode, mPhoneNumber, mName;

		private CustomCheckBox mSameContact;

		private CustomButton mNextStep;

		GetCodeTask mGetCodeTask;

		CustomEditText idCardEdit;
		Spinner idCardSpinner;
		
		Button mGetCode;

		/**
		 * Created with the fragment, so it is bound to the looper of the thread that builds it;
		 * every tick runs there and updates mGetCode directly.
		 */
		private CountdownHandler mHandler = new CountdownHandler();

		private RelativeLayout mDateTime;
		
		/**
		 * 订单时间
		 */
		TextView mOrderTime;

		@Override
		public void onDestroy() {

			// Writes a time 120 seconds in the past ((60 + 60) * 1000 ms before now), which the
			// elapsed-time checks read as expired, so the next screen starts with the button
			// enabled.
			getEditor().putLong("closeaccount_last_getcode_time",
					System.currentTimeMillis() - (COUNTDOWN_TIME + 60) * 1000)
					.commit();
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.getcode);
			// Cancels any code request still running and drops the reference.
			if (mGetCodeTask != null) {
				mGetCodeTask.cancel();
				mGetCodeTask = null;
			}
			super.onDestroy();
		}

		@Override
		public void onPause() {
			// Queued ticks are removed while paused; onResume recomputes the remaining time from
			// the stored timestamp, so the displayed count stays correct.
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			long last_getcode_time = this.getSharedPreferences().getLong(
					"closeaccount_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();
			// Example: stored 1,000,000 ms and now 1,025,000 ms gives 25 s elapsed, so the button
			// is disabled and shows 60 - 25 = 35. A default of 0, a future time, or 60 s or more
			// elapsed falls to the else branch.
			if (last_getcode_time < curr_time
					&& (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
				this.startCountDown();
				mGetCode.setEnabled(false);
				mGetCode.setText(""
						+ (COUNTDOWN_TIME - (curr_time - last_getcode_time)
								/ 1000));
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}

		public void startCountDown() {
			// Removing any queued tick first keeps at most one COUNTDOWN message pending, so
			// repeated calls do not speed up the countdown.
			mHandler.removeMessages(CountdownHandler.COUNTDOWN);
			mHandler.sendEmptyMessageDelayed(CountdownHandler.COUNTDOWN, 1000);
		}

		public void stopCountDown() {
			mHandler.removeMessages(CountdownHandler.COUNTDOWN);
		}

		@SuppressLint("InflateParams")
		@SuppressWarnings("deprecation")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			// Inflated without a parent, so the XML root's layout params are not applied and
			// full-size params are set explicitly.
			View v = inflater
					.inflate(R.layout.fragment_closeaccount, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			name = (TextView) v.findViewById(R.id.name);
			address = (TextView) v.findViewById(R.id.address);
			phonenumber = (TextView) v.findViewById(R.id.phonenumber);
			
			/** 预约上门时间*/
			mOrderTime = (TextView) v.findViewById(R.id.closeaccount_ordertime);
			
			/** 预约上门日期和时间选择栏*/
			mDateTime = (RelativeLayout) v.findViewById(R.id.datetimearea);
			
			mNextStep = (CustomButton) v.findViewById(R.id.next_step);
			mCode = (CustomEditText) v.findViewById(R.id.code);
			
			mPhoneNumber = (CustomEditText) v
					.findViewById(R.id.closeaccount_phone);
			
			mName = (CustomEditText) v.findViewById(R.id.closeaccount_name);
			
			idCardEdit = (CustomEditText)v.findViewById(R.id.close_sel_idcard_code);
			idCardSpinner = (Spinner)v.findViewById(R.id.close_sel_idcard);
			
			mGetCode = (Button)v.findViewById(R.id.getcode);
			
			mSameContact = (CustomCheckBox) v
					.findViewById(R.id.closeaccount_used_same_contact);

			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The contract record arrives serialized under "serializable" in the "data" bundle; it
			// is final so the listeners below can read its account, address, mobile and area code.
			final ContractListAdapter.ContractListData data = (ContractListAdapter.ContractListData) getIntent()
					.getBundleExtra("data").getSerializable("serializable");
			// 姓名
			name.setText(data.name);
			// 地址
			address.setText(data.elecAddr);
			// 手机号
			phonenumber.setText(data.mobile);

			mSameContact
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking copies the holder's name and mobile into the contact fields
							// and locks them; unchecking only re-enables them and keeps whatever
							// text is there.
							if (isChecked) {
								ContractListAdapter.ContractListData data = (ContractListAdapter.ContractListData) getIntent()
									.getBundleExtra("data").getSerializable("serializable");
								mName.setText(data.name);
								mPhoneNumber.setText(data.mobile);
								mName.setEnabled(false);
								mPhoneNumber.setEnabled(false);
							} else {
								mName.setEnabled(true);
								mPhoneNumber.setEnabled(true);
							}
						}
					});
			mNextStep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 // Checks run in order and stop at the first failure with a toast: appointment
					 // time set, ID number 1 to 25 chars after trim, ID type not at position 0,
					 // contact name 1 to 50, contact phone 1 to 20, code not empty.
					 if(mOrderTime.getText().toString().trim().length() == 0){
						 Toast.makeText(mContext, "请选择预约上门时间", Toast.LENGTH_SHORT).show();
						 return;
					 }
					 
					 if(idCardEdit.getText().toString().trim().length() == 0){
						 Toast.makeText(mContext, "请输入证件号码", Toast.LENGTH_SHORT).show();
						 idCardEdit.requestFocus();
						 return;
					 }
					 
					 if(idCardEdit.getText().toString().trim().length() > 25){
						 Toast.makeText(mContext, "证件号码不能超过25位", Toast.LENGTH_SHORT).show();
						 idCardEdit.requestFocus();
						 return;
					 }
					 
					 if(idCardSpinner.getSelectedItemPosition() == 0){
						 Toast.makeText(mContext, "请选择证件类型", Toast.LENGTH_SHORT).show();
						 idCardEdit.requestFocus();
						 return;
					 }
					 
					if (mName.getText().toString().trim().length() == 0) {
						Toast.makeText(mContext, "请输入联系人姓名",
								Toast.LENGTH_SHORT).show();
						mName.requestFocus();
						return;
					}

					if (mName.getText().toString().trim().length() > 50) {
						Toast.makeText(mContext, "联系人姓名不能超过50个字",
								Toast.LENGTH_SHORT).show();
						mName.requestFocus();
						return;
					}

					if (mPhoneNumber.getText().toString().trim().length() == 0) {
						Toast.makeText(mContext, "请输入联系人电话",
								Toast.LENGTH_SHORT).show();
						mPhoneNumber.requestFocus();
						return;
					}

					if (mPhoneNumber.getText().toString().trim().length() > 20) {
						Toast.makeText(mContext, "联系人电话不能超过20位",
								Toast.LENGTH_SHORT).show();
						mPhoneNumber.requestFocus();
						return;
					}

					if (mCode.getText().toString().trim().length() == 0) {
						Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT)
								.show();
						mCode.requestFocus();
						return;
					}
					// Before submitting, the stored timestamp is set 120 s in the past and the
					// button reset, so the countdown ends at once.
					getEditor()
							.putLong(
									"closeaccount_last_getcode_time",
									System.currentTimeMillis()
											- (COUNTDOWN_TIME + 60) * 1000)
							.commit();
					mGetCode.setEnabled(true);
					mGetCode.setText(R.string.getcode);
					BaseAsyncTask closeAccountTask = new CloseAccountTask(
							mContext, "正在提交申请，请稍候...", false,
							new BaseAsyncTask.AsyncTaskManagerListener() {

								@Override
								public void onLoadFinished(Context context,
										BaseAsyncTask.ResponseData result) {
									// Only code "00" counts as success. The bundle then carries
									// the account, the server's "prevNum", the address, the chosen
									// appointment strings and the entered contact and code. Any
									// other code shows the server message, and a null result or
									// payload shows a generic error.
									if (result != null
											&& result.objectData != null) {
										if (result.objectData.getCode().equals(
												"00")) {
											Bundle bundle = new Bundle();
											bundle.putString("account", data.account);
											bundle.putString("prevNum", (String)result.objectData.getData().get("prevNum"));
											bundle.putString("prevAddress", data.elecAddr);
											bundle.putString("dateResult", dateResult);
											bundle.putString("prevTime", timeValue);
											bundle.putString("prevDate", dateValue);
											bundle.putString("mobile", mPhoneNumber.getText().toString().trim());
											bundle.putString("name", mName.getText().toString().trim());
											bundle.putString("validateCode", mCode.getText().toString().trim());
											getBaseActivity()
													.startActivity(
															Activity_CloseAccountConfirm.class,
															true, false, 0, 0,
															bundle);

										} else {
											Toast.makeText(
													mContext,
													result.objectData.getMsg(),
													Toast.LENGTH_SHORT).show();
										}
									} else {

										Toast.makeText(mContext,
												R.string.unknow_error,
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onLoadCanceled(Context context) {
								}
							});
					// Arguments are positional: account, address, time, date, phone, name, code,
					// area code, ID type code and ID number. The type code is taken from
					// sel_id_type_code at the spinner's selected index, so that array must line up
					// with the spinner entries.
					closeAccountTask
							.execute(data.account, data.elecAddr,timeValue,
									dateValue, mPhoneNumber.getText()
											.toString().trim(), mName
											.getText().toString().trim(),
									mCode.getText().toString().trim(), data.areaCode ,
									getBaseActivity().getResources().getStringArray(R.array.sel_id_type_code)[idCardSpinner.getSelectedItemPosition()],
									idCardEdit.getText().toString().trim());
				}
			});
			/**
			 * 预约时间选择栏
			 */
			mDateTime.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) {
					// The calendar screen gets the contract's area code and the page title; its
					// result returns through the activity to onActivityResult below.
					Bundle bundle = new Bundle();
			    	bundle.putString("areaCode", data.areaCode);
			    	bundle.putInt("title", R.string.transact4);
					getBaseActivity().startActivityForResult(
							Activity_CalendarView.class,
							STARTFORRESULT_ORDER_DATE, bundle);
				}
			});
		
			
			
			mGetCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					 if (mPhoneNumber.getText().length() == 0 &&
					 !PhoneNumberUtils
					 .isGlobalPhoneNumber(mPhoneNumber.getText().toString()))
					 { Toast.makeText(mContext, R.string.invaild_phonenumber,
					 Toast.LENGTH_SHORT).show(); mPhoneNumber.requestFocus();
					 return; }

					  // The trimmed number must pass SetEBillAdapter.isMobileNO, or no code is
					  // requested.
					  if(!SetEBillAdapter.isMobileNO(mPhoneNumber.getText().toString().trim())){
					  Toast.makeText(mContext, "请填写正确的手机号码",
					  Toast.LENGTH_SHORT).show();
					  return;
					  }
					 
					// Focus moves to the code field first, and the keyboard is then hidden using
					// the window token of whichever view now has focus.
					mCode.requestFocus();
					((InputMethodManager) getBaseActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getBaseActivity()
									.getCurrentFocus().getWindowToken(), 0);
					// The countdown starts only if the new timestamp is committed, because the
					// handler and onResume read the time back from preferences.
					if (getEditor().putLong("closeaccount_last_getcode_time",
							System.currentTimeMillis()).commit()) {
						mGetCode.setEnabled(false);
						mGetCode.setText("" + COUNTDOWN_TIME);
						startCountDown();
					}
					// An earlier request still running is cancelled before the new one replaces
					// it.
					if (mGetCodeTask != null) {
						mGetCodeTask.cancel();
					}
					mGetCodeTask = new GetCodeTask(mContext,
							new BaseAsyncTask.AsyncTaskManagerListener() {

								@Override
								public void onLoadFinished(Context context,
										BaseAsyncTask.ResponseData result) {

									if (result != null
											&& result.objectData != null) {
										// Any response code other than CHECKMOBILE_07 is shown as
										// a toast; that code, or a null result, produces no
										// message.
										if (!result.objectData
												.getCode()
												.equals(ResponseVo.CHECKMOBILE_07
														.getCode())) {
											Toast.makeText(mContext,
													result.objectData.getMsg(),
													Toast.LENGTH_SHORT).show();
											return;
										}
									}
									
								}

								@Override
								public void onLoadCanceled(Context context) {
								}
							});
					// Sends the trimmed phone with the fixed arguments "getValidateCode" and "2".
					mGetCodeTask.execute(mPhoneNumber.getText().toString().trim(),
							"getValidateCode", "2");
				}
			});
		}
		
		/**
		 * Set only in onActivityResult and null until a date is picked; all three are sent with
		 * the submission and passed to the confirmation page.
		 */
		String dateResult;
		String timeValue,dateValue;
		/**
		 * 处理返回日期选择
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// "date" is the display text and replaces the shown time only when it is non-blank,
			// while "dateStr" and "timeStr" are stored either way.
			if (resultCode == STARTFORRESULT_ORDER_DATE
					&& data != null ) {
				dateResult = data.getStringExtra("date");
				if(dateResult.trim().length() > 0){
					mOrderTime.setText(dateResult.trim());
				}
				dateValue = data.getStringExtra("dateStr");
				timeValue = data.getStringExtra("timeStr");
			} 
		}

		private class CountdownHandler extends Handler {

			private static final int COUNTDOWN = 8192;

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case COUNTDOWN:
					long last_getcode_time = getSharedPreferences()
							.getLong(
									"closeaccount_last_getcode_time", 0);
					long curr_time = System.currentTimeMillis();
					// Each tick re-reads the stored timestamp and posts the next tick a second
					// later while under 60 s have elapsed. Once expired, it resets the button and
					// stops posting, which ends the loop.
					if (last_getcode_time < curr_time
							&& (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
						mGetCode.setEnabled(false);
						mGetCode.setText(""
								+ (COUNTDOWN_TIME - (curr_time - last_getcode_time) / 1000));
						startCountDown();
					} else {
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
					}
					break;
				}
			}
		}
	}
}
