/*
 * Lets a user without a login look up a contract's bill. The fragment collects a contract number,
 * a mobile number and a verification code, fetches the code with GetCodeTask, then queries arrears
 * with GetArrearageStateTask and opens Activity_SearchBillDetail with the result. A 60-second
 * resend lock is kept as a timestamp in shared preferences under modphone_last_getcode_time. Both
 * onResume and CountDownHandler derive the button's label from that timestamp, and each path that
 * ends the lock writes a time 120 seconds in the past. The activity relays an account number
 * picked in Activity_QueryAccountNumber back into the contract field.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetArrearageStateTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

public class Activity_SearchBill extends BaseActivity {

	/**
	 * Request code shared by the forgotten-account link and onActivityResult; only results
	 * carrying it fill the contract field.
	 */
	public static final int QUERY_ACCOUNT_REQUEST = 101;


	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_UnLoginPayBill(), false);
		setTitle(R.string.query1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The account picked in the account-number lookup fills the contract field.
		if (requestCode == QUERY_ACCOUNT_REQUEST && resultCode == RESULT_OK) {
			((Fragment_UnLoginPayBill) getSupportFragmentManager().findFragmentById(R.id.base_content)).mContract
					.setText(data.getStringExtra("accountnumber"));
		}
	}

	public static class Fragment_UnLoginPayBill extends BaseFragment {

		/**
		 * Length of the resend lock in whole seconds; the click handler's literal "60" label
		 * matches it.
		 */
		private static final int COUNTDOWN_TIME = 60;
		CustomEditText mNewPhoneNumber;
		CustomEditText mCode;

		Button mGetCode;
		private CustomButton mNextStep;
		private TextView mLogin;
		CustomEditText mContract;


		/**
		 * Self-reposting one-second ticker; it holds at most one pending COUNTDOWN_MSG, because
		 * startCountDown clears the queue before posting.
		 */
		private CountDownHandler mHandler = new CountDownHandler();
		/**
		 * Latest code request, kept so a new click or onDestroy can cancel it.
		 */
		GetCodeTask mGetCodeTask;

		private TextView forgetAccountNumber;

		public void startCountDown() {

			mHandler.removeMessages(CountDownHandler.COUNTDOWN_MSG);
			mHandler.sendEmptyMessageDelayed(CountDownHandler.COUNTDOWN_MSG, 1000L);
		}

		public void stopCountDown() {
			mHandler.removeMessages(CountDownHandler.COUNTDOWN_MSG);
		}

		@Override
		public void onDestroy() {

			// Back-dating the stamp by 120 s puts the elapsed time past the 60 s window, so the
			// next onResume finds the button enabled.
			getEditor().putLong("modphone_last_getcode_time", System.currentTimeMillis() - 120000L).commit();
			mGetCode.setEnabled(true);
			mGetCode.setText(R.string.getcode);

			if (mGetCodeTask != null) {
				mGetCodeTask.cancel();
				mGetCodeTask = null;
			}

			super.onDestroy();
		}

		@Override
		public void onPause() {
			// Stops ticks while hidden; onResume rebuilds the state from the stored time, so the
			// countdown resumes at the right second.
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			long last_getcode_time = getSharedPreferences().getLong("modphone_last_getcode_time", 0L);
			long curr_time = System.currentTimeMillis();
			// The lock holds only when the stamp lies in the past and fewer than 60 whole seconds
			// ago. For example, a stamp 15.7 s old gives 15, so the button shows 45 and stays
			// disabled. A stamp at or after the current time re-enables it.
			if ((last_getcode_time < curr_time) && ((curr_time - last_getcode_time) / 1000L < COUNTDOWN_TIME)) {
				startCountDown();
				mGetCode.setEnabled(false);
				mGetCode.setText(new StringBuilder(String.valueOf(COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000L))).toString());
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}


		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflated without a parent, so explicit MATCH_PARENT params replace those dropped
			// from the XML root.
			View view = inflater.inflate(R.layout.fragment_unlogin_searchbill, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(lp);

			mLogin = (TextView) view.findViewById(R.id.login);
			mNextStep = (CustomButton) view.findViewById(R.id.next_step);
			mContract = (CustomEditText) view.findViewById(R.id.input_contract);
			mGetCode = (Button) view.findViewById(R.id.getcode);
			mNewPhoneNumber = (CustomEditText) view.findViewById(R.id.newphonenumber);
			mCode = (CustomEditText) view.findViewById(R.id.code);
			forgetAccountNumber = (TextView)view.findViewById(R.id.forget_account_number_search);

			return view;
		}


		@SuppressWarnings("deprecation")
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);



			mLogin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().startActivity(Activity_Login.class, false);
				}
			});

			forgetAccountNumber.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the account lookup for a result, which comes back to onActivityResult
					// under QUERY_ACCOUNT_REQUEST.
					getBaseActivity().startActivityForResult(Activity_QueryAccountNumber.class,QUERY_ACCOUNT_REQUEST,null);
				}
			});
			
			mNextStep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Checks stop at the first failure with a toast. The contract must be
					// non-empty, the trimmed phone must pass isMobileNO, and the code must be
					// non-empty. Phone and code failures also move focus to the field at fault.
					if (mContract.getText().length() == 0) {
						Toast.makeText(mContext, "请输入合同帐户", Toast.LENGTH_SHORT).show();
						return;
					}
					
					if((mNewPhoneNumber.getText().length() == 0) && (!PhoneNumberUtils.isGlobalPhoneNumber(mNewPhoneNumber.getText().toString()))) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
						return;
					}
					
					if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber.getText().toString().trim())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
						return;
					}

					if (mCode.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_code, Toast.LENGTH_SHORT).show();
						mCode.requestFocus();
						return;
					}

					// Hides the soft keyboard, using the focused view's window token, before the
					// query starts.
					InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus()
					        .getWindowToken(), 0);
					// 请求服务器进行验证
					GetArrearageStateTask task = new GetArrearageStateTask(mContext, "正在获取该合同帐户的电费信息，请稍候...",new BaseAsyncTask.AsyncTaskManagerListener() {
						
						@Override
						public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
							if (result != null && result.objectData != null) {

								// Success is the literal code "00". The "arrearage" entry of the
								// response data is written back to JSON and read again as
								// ContractPayBill to get typed fields.
								if (result.objectData.getCode().equals("00")) {
									
									String arra = new Gson().toJson(result.objectData.getData().get("arrearage"));
									
									ContractPayBill pay_info = new Gson().fromJson(arra, ContractPayBill.class);

									
									BillListAdapter.BillListData data = new BillListAdapter.BillListData();
									data.account = pay_info.account;
									data.name = pay_info.name;
									data.useElecCount = pay_info.lastNumber;
									data.elecAddr = pay_info.commAddr;
									data.delayAmount = pay_info.delayAmount;
									data.printID = pay_info.printID;
									// needPay inverts passState: "0" gives "1", and any other
									// value gives "0".
									data.needPay = pay_info.passState.equals("0") ? "1" : "0";
									
									// The record travels to the detail screen under the bundle key
									// "serializable".
									Bundle bundle = new Bundle();
									bundle.putSerializable("serializable", data);
									getBaseActivity().startActivity(Activity_SearchBillDetail.class, false, false, 0L, 0, bundle);
								} else {
									Toast.makeText(mContext,  result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
								}
							} else {
								// A missing result or body shows the generic unknown-error text.
								Toast.makeText(mContext,  R.string.unknow_error, Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onLoadCanceled(Context context) {
							
						}
					});
					// Argument order is contract, "noUser", code, phone. The contract, code and
					// phone are trimmed.
					task.execute(mContract.getText().toString().trim(),"noUser",mCode.getText().toString().trim(),mNewPhoneNumber.getText().toString().trim());

				}
			});

			mGetCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if((mNewPhoneNumber.getText().length() == 0) && (!PhoneNumberUtils.isGlobalPhoneNumber(mNewPhoneNumber.getText().toString()))) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
						return;
					}
					
					if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber.getText().toString().trim())) {
						Toast.makeText(mContext, "请填写正确的手机号码", Toast.LENGTH_SHORT).show();
						return;
					}

					mCode.requestFocus();

					// 限制60秒倒数
					if (getEditor().putLong("modphone_last_getcode_time", System.currentTimeMillis()).commit()) {
						mGetCode.setEnabled(false);
						mGetCode.setText("60");
						startCountDown();
					}

					// 取验证码
					if (mGetCodeTask != null) {
						mGetCodeTask.cancel();
					}
					mGetCodeTask = new GetCodeTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {
						
						@Override
						public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
							if (result != null && result.objectData != null) {
								// Any code other than CHECKMOBILE_07 ends the lock at once by
								// back-dating the stamp 120 s, so the next tick leaves the button
								// enabled. The server message is shown either way. A null reply
								// shows a failure toast and leaves the countdown running.
								if (!result.objectData.getCode().equals(ResponseVo.CHECKMOBILE_07.getCode())) {
									getEditor().putLong("modphone_last_getcode_time", System.currentTimeMillis() - 120000L).commit();
									mGetCode.setEnabled(true);
									mGetCode.setText(R.string.getcode);
								}
								
								Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
							}
						}
						
						@Override
						public void onLoadCanceled(Context context) {
							
						}
					});
					
					// Sends the trimmed phone with two fixed arguments.
					mGetCodeTask.execute(mNewPhoneNumber.getText().toString().trim(),"checkMobileTen","2");
				}
			});
		}

		private class CountDownHandler extends Handler {

			public static final int COUNTDOWN_MSG = 0x2000;

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case COUNTDOWN_MSG: {
					// Each tick recomputes the label from the stored stamp instead of decrementing
					// a counter, so a stamp reset elsewhere ends the countdown on the next tick.
					// While still inside the window, it reposts itself one second later.
					long last_getcode_time = getSharedPreferences().getLong("modphone_last_getcode_time", 0L);
					long curr_time = System.currentTimeMillis();
					if ((last_getcode_time < curr_time) && ((curr_time - last_getcode_time) / 1000L < COUNTDOWN_TIME)) {
						mGetCode.setEnabled(false);
						mGetCode.setText(new StringBuilder(String.valueOf(COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000L))).toString());
						startCountDown();
					} else {
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
					}

				} break;
				}
			}
		}
	}
}
