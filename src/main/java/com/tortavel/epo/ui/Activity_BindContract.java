/*
 * A screen for binding a contract account to the signed-in user, by two routes: account number
 * plus password, or phone number plus SMS code, which lists that number's contracts so each can be
 * bound from the list. The activity hosts one fragment under the tag "Activity_BindContract" and
 * forwards activity results to it by that tag. Both the back key and the title-bar left button go
 * to the account manager screen. The fragment runs background tasks whose listeners re-enable
 * buttons, show toasts or refresh the list. The SMS-code countdown keeps its start time in shared
 * preferences under "register_last_getcode_time", and a self-rescheduling Handler redraws it each
 * second, so it resumes correctly after pause.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.Zxing.CaptureActivity;
import com.tortavel.epo.adapter.ContractListQueryByPhoneNumAdapter;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ContractInfoByPhoneNum;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.BindContractByPhoneNumTask;
import com.tortavel.epo.task.BindContractTask;
import com.tortavel.epo.task.GetCodeForBindContractTask;
import com.tortavel.epo.task.GetContractListByPhoneNumTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.widget.ScrollListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class Activity_BindContract extends BaseActivity {

	/**
	 * Request code for the QR capture screen; the fragment's onActivityResult compares against it.
	 */
	public static final int CAPTURE_REQUEST = 100;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous listeners can cast it back to BaseActivity for navigation.
		context = this;

		// The tag must match the one used in onActivityResult; if they differ, findFragmentByTag
		// returns null and forwarding the result fails.
		setContentFragment(new Fragment_BindContract(), false,
				"Activity_BindContract");
		setTitle(R.string.bind_contract);
		// The left title button mirrors the back key below, so both exits lead to the same screen.
		setLeftBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((BaseActivity) context)
						.startActivity(Activity_AccountManager.class, true);
				
			}
		});
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	/**
	 * Returns true without adding anything, so the options menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed by returning true, so the default back handling never runs and
		// navigation goes to the account manager instead.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			((BaseActivity) context)
					.startActivity(Activity_AccountManager.class, true);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts its child screens through getBaseActivity(), so results arrive here
		// first and must be handed down by tag.
		Fragment_BindContract fragment_bindContract = (Fragment_BindContract) getSupportFragmentManager()
				.findFragmentByTag("Activity_BindContract");
		fragment_bindContract.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Holds both binding forms and the phone-number contract list. As the adapter's
	 * SetOnUnBindListner, it receives row taps through unBindCallBack.
	 */
	public static class Fragment_BindContract extends BaseFragment implements
			ContractListQueryByPhoneNumAdapter.SetOnUnBindListner {
		LinearLayout phoneNum, contractNum;
		TextView residentLabel, industryLabel;
		private ImageView bindQrCode;
		private TextView forgetAccountNumber;
		private LinearLayout newSetUpLayout, changeLayout;
		CustomButton mNextStep;
		CustomEditText mContractAccount;
		CustomEditText mContractPassword;
		private ScrollListView mScrollListView;
		ContractListQueryByPhoneNumAdapter mContractListAdapter;
		GetCodeForBindContractTask mGetCodeForBindContractTask;
		private CustomButton queryByPhoneNum;

		/**
		 * Seconds the get-code button stays disabled after a code request.
		 */
		private static final int COUNTDOWN_TIME = 60;
		/**
		 * Message code for a countdown tick; RegisterHandler handles only this code.
		 */
		private static final int MGS_COUNTDOWN = 8192;

		private Handler handler;

		CustomEditText phoneNmberEd;
		String phoneNumStr, validateCodeStr;

		CustomEditText validateCodeNumberEt;
		Button getCode;

		/**
		 * Holds the latest phone-number query result. The adapter is given this same instance, so
		 * changes made in unBindCallBack show after notifyDataSetChanged.
		 */
		ArrayList<ContractInfoByPhoneNum> mContractInfoByPhoneNums = new ArrayList<ContractInfoByPhoneNum>();
		GetContractListByPhoneNumTask mGetContractListByPhoneNumTask;
		/**
		 * Created while the fragment is constructed, so it posts to the thread that built the
		 * fragment.
		 */
		private RegisterHandler mHandler = new RegisterHandler();

		public void startCountDown() {
			// Pending ticks are removed first, so repeated calls keep a single tick queued instead
			// of speeding up the countdown.
			mHandler.removeMessages(MGS_COUNTDOWN);
			mHandler.sendEmptyMessageDelayed(MGS_COUNTDOWN, 1 * 1000);
		}

		/**
		 * Only stops the ticks; the stored timestamp stays, so onResume can rebuild the countdown.
		 */
		public void stopCountDown() {
			mHandler.removeMessages(MGS_COUNTDOWN);
		}

		/**
		 * Writing the current time minus 120 seconds makes the elapsed time exceed the 60-second
		 * window, so the next onResume enables the button. Each running task is then cancelled and
		 * its field cleared.
		 */
		@Override
		public void onDestroy() {
			// Push the last request time back so the countdown counts as expired
			getEditor()
					.putLong("register_last_getcode_time",
							System.currentTimeMillis()
									- 2 * COUNTDOWN_TIME * 1000).commit();
			getCode.setEnabled(true);
			getCode.setText(R.string.getcode);
			if (mGetCodeForBindContractTask != null) {
				mGetCodeForBindContractTask.cancel();
				mGetCodeForBindContractTask = null;
			}
			if (mGetContractListByPhoneNumTask != null) {
				mGetContractListByPhoneNumTask.cancel();
				mGetContractListByPhoneNumTask = null;
			}
			if (mBindContractTask != null) {
				mBindContractTask.cancel();
				mBindContractTask = null;
			}
			super.onDestroy();
		}

		@Override
		public void onPause() {
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			// The countdown is rebuilt from the stored time. Example: stored 20 s ago gives
			// elapsed 20 < 60, so the button is disabled showing "40" and ticks resume. The
			// default of 0 gives a huge elapsed time and re-enables the button. A stored time
			// later than now fails the first test and also re-enables it.
			long last_getcode_time = getSharedPreferences().getLong(
					"register_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();
			if (curr_time > last_getcode_time
					&& ((curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME)) {
				startCountDown();
				getCode.setEnabled(false);
				getCode.setText(COUNTDOWN_TIME
						- ((curr_time - last_getcode_time) / 1000) + "");
			} else {
				getCode.setEnabled(true);
				getCode.setText(R.string.getcode);
			}
		}

		BindContractTask mBindContractTask;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflated without a parent, so the fill-parent layout params are set by hand.
			View view = inflater.inflate(R.layout.fragment_bindcontract, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mNextStep = (CustomButton) view.findViewById(R.id.bind);
			mContractAccount = (CustomEditText) view
					.findViewById(R.id.contract_account);
			mContractPassword = (CustomEditText) view
					.findViewById(R.id.contract_password);
			newSetUpLayout = (LinearLayout) view
					.findViewById(R.id.bing_newsetup_layout);
			changeLayout = (LinearLayout) view
					.findViewById(R.id.bing_change_layout);
			phoneNum = (LinearLayout) view.findViewById(R.id.bind_phonenum_ll);
			contractNum = (LinearLayout) view
					.findViewById(R.id.bind_contract_ll);
			bindQrCode = (ImageView) view.findViewById(R.id.bind_erweima);
			forgetAccountNumber = (TextView) view
					.findViewById(R.id.forget_account_number);
			residentLabel = (TextView) view
					.findViewById(R.id.resident_customer_label);
			industryLabel = (TextView) view
					.findViewById(R.id.industry_customer_label);
			mScrollListView = (ScrollListView) view
					.findViewById(R.id.contract_list);
			phoneNmberEd = (CustomEditText) view
					.findViewById(R.id.phonenumber);
			validateCodeNumberEt = (CustomEditText) view
					.findViewById(R.id.code);
			getCode = (Button) view.findViewById(R.id.getcode);
			queryByPhoneNum = (CustomButton) view
					.findViewById(R.id.query_by_phonenum);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The adapter starts with no data; the phone-number query fills it later. Passing this
			// fragment routes row actions to unBindCallBack.
			mContractListAdapter = new ContractListQueryByPhoneNumAdapter(
					mContext, null, this);
			mScrollListView.setAdapter(mContractListAdapter);

			newSetUpLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().startActivity(
							Activity_NewSetupIntroduce.class);
				}
			});
			bindQrCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().startActivityForResult(
							CaptureActivity.class, CAPTURE_REQUEST, null);
				}
			});
			changeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().startActivity(
							Activity_ElecTransferIntroduce.class);
				}
			});
			mNextStep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Account is checked before password; only emptiness is tested, and the first
					// empty field stops the submit with a toast.
					if (mContractAccount.getText().length() == 0) {
						Toast.makeText(mContext,
								R.string.input_contractaccount,
								Toast.LENGTH_SHORT).show();
					} else if (mContractPassword.getText().length() == 0) {
						Toast.makeText(mContext,
								R.string.input_contractpassword,
								Toast.LENGTH_SHORT).show();
					} else {
						// The button stays disabled until the listener reports finished or
						// cancelled, which blocks duplicate submits. Any earlier task is cancelled
						// before the new one replaces it.
						mNextStep.setEnabled(false);
						if (mBindContractTask != null) {
							mBindContractTask.cancel();
							mBindContractTask = null;
						}
						mBindContractTask = new BindContractTask(
								mContext,
								"正在绑定合同帐户，请稍候...",
								new BaseAsyncTask.AsyncTaskManagerListener() {

									@Override
									public void onLoadFinished(Context context,
											BaseAsyncTask.ResponseData result) {
										mNextStep.setEnabled(true);
										if (result != null
												&& result.objectData != null) {
											// Only the BIND_CONTRACT_00 code counts as success and
											// leaves for the account manager. Other codes show the
											// server's message, and a missing result shows the
											// unknown-error text.
											if (ResponseVo.BIND_CONTRACT_00
													.getCode().equals(
															result.objectData
																	.getCode())) {
												Toast.makeText(mContext,
														R.string.bind_success,
														Toast.LENGTH_SHORT)
														.show();
												((BaseActivity) context)
														.startActivity(
																Activity_AccountManager.class,
																true);
											} else {
												Toast.makeText(mContext,
														result.objectData
																.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
											}
										} else {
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
						InputMethodManager imm = (InputMethodManager) getBaseActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								getBaseActivity().getCurrentFocus()
										.getWindowToken(), 0);
						// Account and password are passed as task parameters in that order.
						mBindContractTask.execute(mContractAccount.getText()
								.toString(), mContractPassword.getText()
								.toString());
					}
				}
			});
			forgetAccountNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 101 is matched in onActivityResult, which copies the returned
					// account number into the account field.
					getBaseActivity().startActivityForResult(
							Activity_QueryAccountNumber.class,
							101,
							null);
				}
			});

			residentLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The two labels act as tabs: the chosen one gets the darker blue and shows
					// its own form while the other form is hidden.
					residentLabel.setBackgroundColor(Color
							.parseColor("#58BAE7"));
					industryLabel.setBackgroundColor(Color
							.parseColor("#78C3EB"));
					phoneNum.setVisibility(View.VISIBLE);
					contractNum.setVisibility(View.GONE);
				}
			});
			industryLabel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					industryLabel.setBackgroundColor(Color
							.parseColor("#58BAE7"));
					residentLabel.setBackgroundColor(Color
							.parseColor("#78C3EB"));
					phoneNum.setVisibility(View.GONE);
					contractNum.setVisibility(View.VISIBLE);
				}
			});

			getCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (phoneNmberEd.getText().length() == 0
							&& !PhoneNumberUtils.isGlobalPhoneNumber(phoneNmberEd
									.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber,
								Toast.LENGTH_SHORT).show();
						phoneNmberEd.requestFocus();
					} else {
						// The trimmed number must pass SetEBillAdapter.isMobileNO before a code is
						// requested; otherwise a toast asks for a valid mobile number.
						if (!SetEBillAdapter.isMobileNO(phoneNmberEd.getText()
								.toString().trim())) {
							Toast.makeText(mContext, "请填写正确的手机号码",
									Toast.LENGTH_SHORT).show();
						} else {
							phoneNumStr = phoneNmberEd.getText().toString()
									.trim();
							validateCodeNumberEt.requestFocus();

							InputMethodManager imm = (InputMethodManager) getBaseActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									getBaseActivity().getCurrentFocus()
											.getWindowToken(), 0);
							// The countdown starts only if the timestamp commit succeeds, because
							// each tick reads that value back. The request itself is sent either
							// way.
							if (getEditor()
									.putLong(
											"register_last_getcode_time",
											System.currentTimeMillis()).commit()) {
								getCode.setEnabled(false);
								getCode.setText(COUNTDOWN_TIME + "");
								startCountDown();
							}
							// A still-running earlier request is cancelled before being replaced,
							// so only the newest listener updates the button.
							if (mGetCodeForBindContractTask != null) {
								mGetCodeForBindContractTask.cancel();
							}
							mGetCodeForBindContractTask = new GetCodeForBindContractTask(
									mContext,
									new BaseAsyncTask.AsyncTaskManagerListener() {

										@Override
										public void onLoadFinished(
												Context context,
												BaseAsyncTask.ResponseData result) {
											if (result != null
													&& result.objectData != null) {

												// Any code other than CHECKMOBILE_07 is a failure.
												// The timestamp is pushed back 120 s so pending
												// ticks stop counting, the button is reset at once,
												// and the server message is shown. A null result
												// changes nothing, so the countdown runs on.
												if (!result.objectData
														.getCode()
														.equals(ResponseVo.CHECKMOBILE_07
																.getCode())) {
													getEditor()
															.putLong(
																	"register_last_getcode_time",
																	System.currentTimeMillis()
																			- 2
																			* COUNTDOWN_TIME
																			* 1000)
															.commit();
													getCode.setEnabled(true);
													getCode.setText(R.string.getcode);
													Toast.makeText(mContext,
															result.objectData.getMsg(),
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}

										@Override
										public void onLoadCanceled(
												Context context) {
										}
									});
							mGetCodeForBindContractTask.execute(phoneNumStr);
						}
					}
				}
			});

			queryByPhoneNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The phone number and code are only checked for emptiness here, in that
					// order, each with its own toast.
					phoneNumStr = phoneNmberEd.getText().toString().trim();
					if (phoneNumStr != null && !"".equals(phoneNumStr)) {
						validateCodeStr = validateCodeNumberEt.getText()
								.toString().trim();
						if (validateCodeStr != null
								&& !"".equals(validateCodeStr)) {
							if (mGetContractListByPhoneNumTask != null) {
								mGetContractListByPhoneNumTask.cancel();
							}
							mGetContractListByPhoneNumTask = new GetContractListByPhoneNumTask(
									mContext, "正在通过手机号码查询合同账户。",
									new BaseAsyncTask.AsyncTaskManagerListener() {

										@Override
										public void onLoadFinished(
												Context context,
												BaseAsyncTask.ResponseData result) {
											if (result != null
													&& result.objectData != null) {

												if (ResponseVo.QUERY_CONTRACTS_00
														.getCode()
														.equals(result.objectData
																.getCode())) {
													try {
														// The response data is turned back into JSON text
														// with Gson. If it is an object with an "acctList"
														// field, only that array is parsed as the contract
														// list. For example, {"acctList":[...]} yields the
														// array text. If the data serializes to an array,
														// the JSONObject constructor throws and the catch
														// shows the unknown-error toast.
														String json = new Gson()
																.toJson(result.objectData
																		.getData());
														JSONObject jsonObject = new JSONObject(
																json);
														if (jsonObject
																.has("acctList")) {
															json = jsonObject
																	.get(
																			"acctList")
																	.toString();
														}
														ArrayList<ContractInfoByPhoneNum> list = new Gson()
																.fromJson(
																		json,
																		new TypeToken<ArrayList<ContractInfoByPhoneNum>>() {
																		}
																				.getType());
														// The list is cleared and refilled in place rather
														// than replaced, so the adapter and unBindCallBack
														// keep working on the same instance.
														if (mContractInfoByPhoneNums == null) {
															mContractInfoByPhoneNums = new ArrayList<ContractInfoByPhoneNum>();
														}
														mContractInfoByPhoneNums
																.clear();
														mContractInfoByPhoneNums
																.addAll(list);
														mContractListAdapter
																.setListData(mContractInfoByPhoneNums);
														mContractListAdapter
																.notifyDataSetChanged();
													} catch (Exception e) {
														Toast.makeText(
																mContext,
																R.string.unknow_error,
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													Toast.makeText(
															mContext,
															result.objectData
																	.getMsg(),
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												Toast.makeText(mContext,
														R.string.unknow_error,
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void onLoadCanceled(
												Context context) {
										}
									});
							mGetContractListByPhoneNumTask.execute(
									phoneNumStr, validateCodeStr);
						} else {
							Toast.makeText(mContext, "请填写6位短信验证码.",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, "请填写您合同上预留的手机号码.",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A scanned QR result is only logged; it does not fill any field.
			if (requestCode == CAPTURE_REQUEST && resultCode == RESULT_OK
					&& data != null) {

				String result = data.getStringExtra("result");
				Log.d("epo_debug", "bind:" + result);
			}

			// Fills the account field with the "accountnumber" extra from the query screen opened
			// with request code 101.
			if (requestCode == 101
					&& resultCode == RESULT_OK) {
				mContractAccount.setText(data.getStringExtra("accountnumber"));
			}
		}

		/**
		 * Each tick recomputes the remaining time from the stored timestamp instead of
		 * decrementing a counter, so late ticks cannot build up drift. Example: 59.5 s elapsed
		 * rounds down to 59 and shows "1". At 60.2 s, 60 is not < 60, so the button is re-enabled
		 * and no further tick is queued.
		 */
		private class RegisterHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MGS_COUNTDOWN:
					long last_getcode_time = getSharedPreferences().getLong(
							"register_last_getcode_time", 0);
					long curr_time = System.currentTimeMillis();
					if (curr_time > last_getcode_time
							&& ((curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME)) {
						getCode.setEnabled(false);
						getCode.setText(COUNTDOWN_TIME
								- ((curr_time - last_getcode_time) / 1000)
								+ "");
						startCountDown();
					} else {
						getCode.setEnabled(true);
						getCode.setText(R.string.getcode);
					}
					break;

				default:
					break;
				}

			}
		}

		/**
		 * Called by the adapter with a row's contract account number. After the user confirms, it
		 * binds that account through BindContractByPhoneNumTask. On code "00" the matching row is
		 * marked bound and the list is redrawn; other codes show the server message.
		 */
		@Override
		public void unBindCallBack(final String str) {

			new AlertDialogBuilder(mContext)
					.setMessage("要绑定的合同帐号为:" + str)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new BindContractByPhoneNumTask(
											mContext,
											"正在绑定账户为："
													+ str
													+ "的合同。",
											new BaseAsyncTask.AsyncTaskManagerListener() {

												@Override
												public void onLoadFinished(
														Context context,
														BaseAsyncTask.ResponseData result) {
													if (result != null
															&& result.objectData != null) {
														if ("00"
																.equals(result.objectData
																		.getCode())) {
															// The row is found through contains and indexOf with
															// a probe object holding only the account number, so
															// the match depends on how
															// ContractInfoByPhoneNum.equals compares. If no row
															// matches, the list is still refreshed unchanged.
															ContractInfoByPhoneNum temp = new ContractInfoByPhoneNum();
															temp.setVkont(str);
															if (mContractInfoByPhoneNums
																	.contains(temp)) {
																mContractInfoByPhoneNums
																		.get(
																				mContractInfoByPhoneNums
																						.indexOf(temp))
																		.setBandContract(
																				1);// 设为已绑定
															}
															mContractListAdapter
																	.setListData(mContractInfoByPhoneNums);
															mContractListAdapter
																	.notifyDataSetChanged();
														} else {
															Toast.makeText(
																	mContext,
																	result.objectData
																			.getMsg(),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													} else {
														Toast.makeText(
																mContext,
																R.string.unknow_error,
																Toast.LENGTH_SHORT)
																.show();
													}
												}

												@Override
												public void onLoadCanceled(
														Context context) {
												}
											}).execute(str);
								}

							}).setNegativeButton(android.R.string.cancel, null)
					.show();

		}

	}
}
