/*
 * Runs the contract-account transfer-of-ownership step: the fragment fills a read-only phone field
 * from GetPhoneTask, requests a verification code for the typed account, then on "next" runs
 * CheckIsDoingBusinessTask and, when that returns "03", GetArrearageStateTask, which opens
 * Activity_ElecTransferOldAccountInfo. The resend cooldown is not held in memory. It is stored as
 * a timestamp under "modphone_last_getcode_time" in shared preferences. ModPhoneHandler reposts
 * message 8192 once a second and recomputes the remaining seconds from that timestamp. onPause
 * stops the ticks, onResume restarts them from the stored time, and onDestroy clears the cooldown
 * and cancels the code request.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.CheckIsDoingBusinessTask;
import com.tortavel.epo.task.GetArrearageStateTask;
import com.tortavel.epo.task.GetCodeNoPhoneTask;
import com.tortavel.epo.task.GetPhoneTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

public class Activity_ElecTransferOwnership extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentFragment(new Fragment_ElecTransferOwnership(), false);
		setTitle(this.getResources().getString(R.string.transact3));
	}

	public static class Fragment_ElecTransferOwnership extends BaseFragment {
		/**
		 * Length of the resend cooldown in seconds; it is also used to push the stored timestamp
		 * 120 s into the past, which ends any running cooldown.
		 */
		private static final int COUNTDOWN_TIME = 60;
        /**
         * Created with the fragment, so its messages are handled on the thread that builds the
         * fragment, which is where the button is updated.
         */
        private ModPhoneHandler mHandler = new ModPhoneHandler();
		private TextView queryOldAccount;
		CustomEditText phoneEdit;
		CustomEditText accountNumberEdit;
		private CustomButton nextButton;
		String accountNumber;

		TextView tips;

		CustomEditText codeEdit;
		Button mGetCode;
		String code;

		GetCodeNoPhoneTask mGetCodeTask;

		/**
		 * Removing any pending tick first keeps exactly one tick queued, so repeated calls from
		 * onResume and the handler never make the countdown run faster.
		 */
		public void startCountDown() {
			mHandler.removeMessages(8192);
			mHandler.sendEmptyMessageDelayed(8192, 1 * 1000);
		}

		public void stopCountDown() {
			mHandler.removeMessages(8192);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View view = inflater.inflate(R.layout.fragment_electransferownership, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			queryOldAccount = (TextView) view.findViewById(R.id.electransferownership_queryoldaccount);

			phoneEdit = (CustomEditText) view.findViewById(R.id.electransferownership_phone);
			accountNumberEdit = (CustomEditText) view.findViewById(R.id.electransferownership_oldaccount);
			nextButton = (CustomButton) view.findViewById(R.id.electransferownership_nextbutton);

			codeEdit = (CustomEditText) view.findViewById(R.id.code);
			mGetCode = (Button) view.findViewById(R.id.getcode);
			tips = (TextView) view.findViewById(R.id.tips);

			// The field only shows the mobile number returned by GetPhoneTask; the user cannot
			// edit it.
			phoneEdit.setEnabled(false);

			// 初始化时加载用户的手机号
			GetPhoneTask task = new GetPhoneTask(mContext, "正在查询，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {

				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					// Only response code "00" fills the phone field; any other response shows its
					// message, and a null result shows the generic error.
					if (result != null && result.objectData != null
							&& result.objectData.getCode().equals("00")) {
						String phone = result.objectData.getData().get("mobile").toString();
						phoneEdit.setText(phone);
					} else if (result != null && result.objectData != null) {
						Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadCanceled(Context context) {

				}

			});

			task.execute();

			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The account is read again on every tap, so the value used by getAccountInfo
					// is the one current at the last "next" or get-code tap.
					accountNumber = accountNumberEdit.getText().toString().trim();
					if (accountNumber.length() <= 0) {
						Toast.makeText(mContext, "请输入需要办理的合同帐户", Toast.LENGTH_SHORT).show();
					} else {
						//输入验证码
						code = codeEdit.getText().toString().trim();
						// Returning here keeps the business check from running without a code,
						// since getAccountInfo sends the code text to the server.
						if (code.length() <= 0) {
							Toast.makeText(mContext, "请输入验证码", Toast.LENGTH_SHORT).show();
							return;
						}
						
						CheckIsDoingBusinessTask task = new CheckIsDoingBusinessTask(mContext, "正在查询，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {
							@Override
							public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
								if (result != null && result.objectData != null
										&& result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())) {

									String respCode = result.objectData.getData().get("resultCode").toString();
									String respDesc = result.objectData.getData().get("resultDesc").toString();

									// Only resultCode "03" moves on to loading the account; any
									// other code just shows resultDesc.
									if (respCode.equals("03")) {
										getAccountInfo();
									} else {
										Toast.makeText(mContext, respDesc, Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onLoadCanceled(Context context) {
								// Cancelling the progress dialog of the check leaves the screen
								// entirely.
								goBack();
							}

						});
						task.execute(accountNumber);
					
					}
				}
			});

			mGetCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accountNumber = accountNumberEdit.getText().toString().trim();
					if (accountNumber.length() <= 0) {
						Toast.makeText(mContext, "请输入需要办理的合同帐户", Toast.LENGTH_SHORT).show();
					} else {
						
						codeEdit.requestFocus();

						// The button is disabled and the countdown started only if the timestamp
						// was saved, because every tick recomputes the remaining time from that
						// stored value. The code request below is sent either way.
						if (getEditor().putLong("modphone_last_getcode_time", System.currentTimeMillis()).commit()) {
							mGetCode.setEnabled(false);
							mGetCode.setText("60");
							startCountDown();
						}

						
						// Kept in a field so onDestroy can cancel a request that is still running.
						mGetCodeTask = new GetCodeNoPhoneTask(mContext, new BaseAsyncTask.AsyncTaskManagerListener() {
							@Override
							public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
								if (result != null && result.objectData != null) {
									// CHECKMOBILE_08 leaves the countdown running and shows the
									// server message in tips. Any other code resets the cooldown
									// so the user can ask again at once.
									if (result.objectData.getCode().equals(ResponseVo.CHECKMOBILE_08.getCode())) {
										tips.setText(result.objectData.getMsg());
									} else {

										// Storing now minus 120,000 ms makes the elapsed time 120
										// s, which fails the "< 60" check, so later ticks or
										// onResume also show the button as enabled.
										getEditor().putLong("modphone_last_getcode_time", System.currentTimeMillis() - COUNTDOWN_TIME * 1000 * 2).commit();

										mGetCode.setEnabled(true);
										mGetCode.setText(R.string.getcode);
									}

									Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();

								} else {

									getEditor().putLong("modphone_last_getcode_time", System.currentTimeMillis() - COUNTDOWN_TIME * 1000 * 2).commit();

									mGetCode.setEnabled(true);
									mGetCode.setText(R.string.getcode);

									Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onLoadCanceled(Context context) {

							}
						});
						mGetCodeTask.execute(accountNumber);
					}

				}
			});

			return view;
		}

		/**
		 * Sends the account, the literal "noUserName" and the current code to
		 * GetArrearageStateTask. On success it turns the "arrearage" entry into a ContractPayBill
		 * and opens the old-account info screen with it. Only accountType "0" may continue.
		 */
		final void getAccountInfo() {
			GetArrearageStateTask task = new GetArrearageStateTask(mContext, "正在读取合同帐户信息，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					if (result != null && result.objectData != null) {
						if (result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())) {
							// The map value is serialised back to JSON and parsed again with a
							// TypeToken, turning the untyped response data into the
							// ContractPayBill model.
							String json = new Gson().toJson(result.objectData.getData().get("arrearage"));
							ContractPayBill data = new Gson().fromJson(json, new TypeToken<ContractPayBill>() {
							}.getType());
							if (data != null){
								if(!data.accountType.equals("0")){
									Toast.makeText(mContext, mContext.getResources().getString(R.string.cannot_dobusiness), Toast.LENGTH_SHORT).show();
									return;
								}

								Bundle bunle = new Bundle();
								bunle.putString("accountnumber", accountNumber);
								bunle.putSerializable("serializable", data);
								getBaseActivity().startActivity(Activity_ElecTransferOldAccountInfo.class, false, bunle);
							}
						}
						// Reached for every response with objectData, including after the next
						// screen was started; only the accountType branch above returns before it.
						Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadCanceled(Context context) {
					goBack();
				}
			});

			task.execute(accountNumber, "noUserName", codeEdit.getText().toString().trim());
		}

		private class ModPhoneHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 8192:

					long last_getcode_time = getSharedPreferences().getLong("modphone_last_getcode_time",
							0);
					long curr_time = System.currentTimeMillis();

					if (last_getcode_time < curr_time && (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
						mGetCode.setEnabled(false);
						mGetCode.setText(new StringBuilder().append((long) COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000)).toString());

						startCountDown();
					} else {
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
					}
					break;
				}
			}
		}

		@Override
		public void onDestroy() {

			// Clearing the cooldown on destroy means a new instance of the screen starts with the
			// button enabled, even if the old countdown had not finished.
			getEditor().putLong("modphone_last_getcode_time", System.currentTimeMillis() - COUNTDOWN_TIME * 1000 * 2).commit();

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
			// Stops the ticks while the view is hidden; the stored timestamp is kept, so onResume
			// can continue from the right remaining time.
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();

			long last_getcode_time = getSharedPreferences().getLong("modphone_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();

			// Same test as the handler, so the label is correct at once instead of after the first
			// one-second tick.
			if (last_getcode_time < curr_time && (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
				startCountDown();

				mGetCode.setEnabled(false);
				mGetCode.setText(new StringBuilder().append((long) COUNTDOWN_TIME - ((curr_time - last_getcode_time) / 1000))
						.toString());
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}
}
