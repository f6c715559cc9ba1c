/*
 * Android screen for paying electricity bills, showing one of two fragments depending on login
 * state. When logged in, the fragment runs GetBillTask and shows the returned bill list through a
 * PayBillAdapter. As a guest, the user enters a contract account, a mobile number and an SMS code;
 * GetArrearageStateTask then fetches the arrears, and Activity_PaymentBill opens with a
 * BillListData. The guest fragment keeps the get-code cooldown as a timestamp in shared
 * preferences, which a Handler re-reads every second, so the countdown survives pause and resume.
 */
package com.tortavel.epo.ui;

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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.adapter.PayBillAdapter;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetArrearageStateTask;
import com.tortavel.epo.task.GetBillTask;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.widget.CustomListView;

import java.util.ArrayList;

public class Activity_PayBill extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A login state of 0 selects the guest fragment and any other value selects the bill list;
		// the choice is made only once, in onCreate.
		if (UserInfo.mLoginState == 0) {
			setContentFragment(new Fragment_UnLoginPayBill(), false); // 建立主界面
		} else {
			setContentFragment(new Fragment_PayBill(), false); // 建立主界面
		}

		setTitle(R.string.menu2);
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static class Fragment_PayBill extends BaseFragment {

		private CustomListView mListView;
		PayBillAdapter mAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_paybill, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			mListView = (CustomListView) view.findViewById(R.id.content_list);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The adapter starts with no data, so the list stays empty until the task returns a
			// success code.
			mAdapter = new PayBillAdapter(mContext, null);
			mListView.setAdapter(mAdapter);
			mListView.setEmptyInfo("未绑定合同帐户，暂无数据");
			new GetBillTask(
					mContext,
					"正在读取电费信息，请稍候...",
					new BaseAsyncTask.AsyncTaskManagerListener() {
						@Override
						public void onLoadFinished(Context context,
								BaseAsyncTask.ResponseData result) {

							if (result != null && result.objectData != null) {

								// Only the QUERY_TOTAL_BILL_00 code fills the list, and any other
								// code shows the server message. A null result or null objectData
								// is ignored without any toast.
								if (result.objectData.getCode().equals(
										ResponseVo.QUERY_TOTAL_BILL_00
												.getCode())) {

									// The respData value is serialised back to JSON and then
									// parsed with a TypeToken, which turns the untyped payload
									// into an ArrayList of BillListData.
									String totalBill = new Gson()
											.toJson(result.objectData.getData()
													.get("respData"));

									ArrayList<BillListAdapter.BillListData> dataList = new Gson()
											.fromJson(
													totalBill,
													new TypeToken<ArrayList<BillListAdapter.BillListData>>() {
													}.getType());

									mAdapter.setListData(dataList);
								} else {
									Toast.makeText(mContext,
											result.objectData.getMsg(),
											Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						public void onLoadCanceled(Context context) {
							// Cancelling the load leaves the screen instead of showing an empty
							// list.
							goBack();
						}
					}).execute();
		}
	}

	public static class Fragment_UnLoginPayBill extends BaseFragment {

		private TextView mLogin;
		private CustomButton mNextStep;
		CustomEditText mContract;
		CustomEditText mNewPhoneNumber;
		CustomEditText mCode;
		Button mGetCode;

		/**
		 * The cooldown length in seconds; the elapsed-time checks below compare against a literal
		 * 60, so both must change together.
		 */
		private static final int COUNTDOWN_TIME = 60;

		/**
		 * Any pending tick is removed before a new one is queued, so at most one countdown message
		 * is waiting at a time.
		 */
		public void startCountDown() {
			mHandler.removeMessages(ModPhoneHandler.MODPHONE_COUNTDOWN);
			mHandler.sendEmptyMessageDelayed(
					ModPhoneHandler.MODPHONE_COUNTDOWN, 1000);
		}

		public void stopCountDown() {
			mHandler.removeMessages(ModPhoneHandler.MODPHONE_COUNTDOWN);
		}

		@Override
		public void onDestroy() {
			// Stores a time 120 seconds in the past, so the next elapsed check gives at least 60
			// and the button comes back enabled; a running code request is also cancelled.
			getEditor()
					.putLong("modphone_last_getcode_time",
							System.currentTimeMillis() - 120 * 1000).commit();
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
			// Ticks stop while the fragment is paused, and onResume restarts them from the stored
			// timestamp.
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			long last_getcode_time = getSharedPreferences().getLong(
					"modphone_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();

			// For example, if a code was requested at T and the fragment resumes at T+15.9s,
			// integer division gives 15, so the button is disabled and shows "45". A timestamp in
			// the future fails the first test and re-enables the button.
			if (last_getcode_time < curr_time
					&& (curr_time - last_getcode_time) / 1000 < 60) {
				startCountDown();
				mGetCode.setEnabled(false);
				mGetCode.setText(COUNTDOWN_TIME
						- (curr_time - last_getcode_time) / 1000 + "");
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}

		private class ModPhoneHandler extends Handler {
			/**
			 * The only message type this handler reacts to; each message is one one-second tick.
			 */
			private static final int MODPHONE_COUNTDOWN = 8192;

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case MODPHONE_COUNTDOWN:
					long last_getcode_time = getSharedPreferences().getLong(
							"modphone_last_getcode_time", 0);
					long curr_time = System.currentTimeMillis();

					// Each tick repeats the onResume computation: while under 60 seconds it
					// updates the label and queues the next tick, otherwise it re-enables the
					// button and stops rescheduling.
					if (last_getcode_time < curr_time
							&& (curr_time - last_getcode_time) / 1000 < 60) {
						mGetCode.setEnabled(false);
						mGetCode.setText(COUNTDOWN_TIME
								- (curr_time - last_getcode_time) / 1000 + "");
						startCountDown();
					} else {
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);

					}
					break;
				}
			}
		}

		/**
		 * A Handler built without a Looper binds to the thread that creates the fragment, so ticks
		 * run on that thread and can touch the views.
		 */
		private ModPhoneHandler mHandler = new ModPhoneHandler();
		GetCodeTask mGetCodeTask;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_unloginpaybill, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));

			mLogin = (TextView) view.findViewById(R.id.login);
			mNextStep = (CustomButton) view.findViewById(R.id.next_step);
			mContract = (CustomEditText) view.findViewById(R.id.input_contract);
			mGetCode = (Button) view.findViewById(R.id.getcode);
			mNewPhoneNumber = (CustomEditText) view
					.findViewById(R.id.newphonenumber);
			mCode = (CustomEditText) view.findViewById(R.id.code);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getBaseActivity()
							.startActivity(Activity_Login.class, false);
				}
			});

			mNextStep.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Checks run in the order contract, phone, code; the first failure shows a
					// toast and stops before any request is sent.
					if (mContract.getText().length() == 0) {
						Toast.makeText(mContext, "请输入合同帐户", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (mNewPhoneNumber.getText().length() == 0
							&& !PhoneNumberUtils
									.isGlobalPhoneNumber(mNewPhoneNumber
											.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
						return;
					}

					// The trimmed number must pass SetEBillAdapter.isMobileNO, otherwise the field
					// gets focus and nothing is sent.
					if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber.getText()
							.toString().trim())) {

						Toast.makeText(mContext, R.string.invaild_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
						return;
					}

					if (mCode.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_code,
								Toast.LENGTH_SHORT).show();
						mCode.requestFocus();
						return;
					}

					((InputMethodManager) getBaseActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getBaseActivity()
									.getCurrentFocus().getWindowToken(), 0);

					// 执行查询欠费信息任务，并接收任务状态回调信息
					new GetArrearageStateTask(
							mContext,
							"正在获取该合同帐户的电费信息，请稍候...",
							new BaseAsyncTask.AsyncTaskManagerListener() {
								// The task runs with these arguments in order: the trimmed
								// contract account, the fixed string "noUser", the trimmed code
								// and the trimmed phone number.
								@Override
								public void onLoadFinished(Context context,
										BaseAsyncTask.ResponseData result) {

									if (result != null
											&& result.objectData != null) {

										// Success here is the literal "00". The arrearage object
										// is converted to a ContractPayBill and copied into a
										// BillListData, the same type the bill list uses, for
										// Activity_PaymentBill.
										if (result.objectData.getCode().equals(
												"00")) {
											String contractPay = new Gson()
													.toJson(result.objectData
															.getData().get(
																	"arrearage"));
											ContractPayBill pay_info = new Gson()
													.fromJson(
															contractPay,
															ContractPayBill.class);
											BillListAdapter.BillListData data = new BillListAdapter.BillListData();
											data.account = pay_info.account;
											data.name = pay_info.name;
											data.useElecCount = pay_info.lastNumber;
											data.elecAddr = pay_info.commAddr;
											data.delayAmount = pay_info.delayAmount;
											data.printID = pay_info.printID;
											// A passState of "0" becomes needPay "1", and any
											// other value becomes "0".
											data.needPay = pay_info.passState
													.equals("0") ? "1" : "0";
											Bundle bundle = new Bundle();
											// Activity_PaymentBill receives the data under the key
											// "serializable".
											bundle.putSerializable(
													"serializable", data);
											getBaseActivity()
													.startActivity(
															Activity_PaymentBill.class,
															false, false, 0L, 0,
															bundle);

										} else {
											Toast.makeText(mContext,
													result.objectData.getMsg(),
													Toast.LENGTH_SHORT).show();
										}

									} else {
										Toast.makeText(mContext,
												R.string.unknow_error,
												Toast.LENGTH_SHORT).show();
									}

								}

								// Unlike the logged-in fragment, a cancel here stays on the form.
								@Override
								public void onLoadCanceled(Context context) {
								}
							})
							.execute(
									mContract.getText().toString().trim(),
									"noUser",
									mCode.getText().toString().trim(),
									mNewPhoneNumber.getText().toString().trim());
				}
			});
			mGetCode.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mNewPhoneNumber.getText().length() == 0
							&& !PhoneNumberUtils
									.isGlobalPhoneNumber(mNewPhoneNumber
											.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewPhoneNumber.requestFocus();
						return;
					}
					if (!SetEBillAdapter.isMobileNO(mNewPhoneNumber.getText()
							.toString().trim())) {
						Toast.makeText(mContext, "请填写正确的手机号码",
								Toast.LENGTH_SHORT).show();
						return;
					}
					mCode.requestFocus();
					// The cooldown starts only if the timestamp commit succeeds; the code request
					// below is sent either way.
					if (getEditor().putLong("modphone_last_getcode_time",
							System.currentTimeMillis()).commit()) {
						mGetCode.setEnabled(false);
						mGetCode.setText("60");
						startCountDown();
					}

					// Any earlier code request is cancelled before it is replaced, so only the
					// newest task is kept in mGetCodeTask.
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
										// Any code other than CHECKMOBILE_07 counts as not sent:
										// the timestamp is backdated 120 seconds and the button
										// re-enabled, so the next tick sees 60 or more and leaves
										// it enabled. The server message is shown in both cases,
										// and a null result leaves the countdown running.
										if (!result.objectData.getCode().equals(
												ResponseVo.CHECKMOBILE_07
														.getCode())) {
											getEditor()
													.putLong(
															"modphone_last_getcode_time",
															System.currentTimeMillis()
																	- 120 * 1000)
													.commit();
											mGetCode.setEnabled(true);
											mGetCode.setText(R.string.getcode);
										}
										Toast.makeText(mContext,
												result.objectData.getMsg(),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(mContext, "获取验证码失败",
												Toast.LENGTH_SHORT).show();
									}
								}

								@Override
								public void onLoadCanceled(Context context) {
								}
							});
					// The request sends the trimmed number, the fixed purpose string
					// "checkMobileTen" and "2".
					mGetCodeTask
							.execute(mNewPhoneNumber.getText().toString().trim(),
									"checkMobileTen", "2");
				}
			});
		}
	}
}
