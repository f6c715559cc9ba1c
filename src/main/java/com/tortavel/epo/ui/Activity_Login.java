/*
 * Runs the login screen, which hosts a fragment offering account-and-password login and
 * phone-and-SMS-code login on two switchable panels. The activity adds the fragment under its
 * simple class name and forwards every activity result to the fragment found by that same tag.
 * Both login paths disable their button, run an async task and, on one of three accepted codes,
 * store session and profile data in EpoApplication, set the CODE_START_LOGIN result and then
 * either finish or continue to home or a guest dialog. The SMS-code countdown is kept as a
 * timestamp in shared preferences under "phone_login_last_getcode_time". onResume and LoginHandler
 * read that timestamp once per second to show the remaining seconds. Writing a timestamp 120
 * seconds in the past ends the countdown at once.
 */
package com.tortavel.epo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.EpoApplication;
import com.tortavel.epo.R;
import com.tortavel.epo.Zxing.CaptureActivity;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask.AsyncTaskManagerListener;
import com.tortavel.epo.task.GetCodeTask;
import com.tortavel.epo.task.LoginPhoneTask;
import com.tortavel.epo.task.LoginTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.until.Const;

/**
 * 登录界面
 */
public class Activity_Login extends BaseActivity {
	/**
	 * Request code for the scan screen; the fragment's onActivityResult only logs the scanned
	 * "result" extra for it.
	 */
	public static final int CAPTURE_REQUEST = 100;
	/**
	 * Request code for the account lookup screen; on RESULT_OK the returned "accountnumber" extra
	 * is written into the account field.
	 */
	public static final int QUERY_ACCOUNT_REQUEST = 101;
	/**
	 * Result code set on the activity after any accepted login, together with the extra
	 * isLoginSuccess=true, so the caller can tell that login happened.
	 */
	public static final int CODE_START_LOGIN = 39254;
	private static final int COUNTDOWN_TIME = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag given here must match the one onActivityResult uses to find the fragment, or the
		// lookup returns null.
		setContentFragment(new Fragment_Login(), false, Activity_Login.class.getSimpleName());
		setTitle(R.string.navigation_login);
		setLeftBtnVisibility(View.INVISIBLE);
		setNavigationBarVisibility(View.VISIBLE);
		// Marks the account navigation button as the selected entry while this screen is shown.
		setNavigationsetSelected(findViewById(R.id.navigation_account_btn));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts its screens through getBaseActivity().startActivityForResult, so
		// results arrive here and must be handed on by hand; the cast relies on the tag lookup
		// finding a Fragment_Login.
		Fragment_Login fragment = (Fragment_Login) getSupportFragmentManager().findFragmentByTag(Activity_Login.class.getSimpleName());
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	/**
	 * Holds all the login UI and logic. accountLogin and phoneLogin attach the listeners for the
	 * two panels, and the lifecycle methods together with LoginHandler keep the get-code button in
	 * step with the stored timestamp.
	 */
	public static class Fragment_Login extends BaseFragment {
		// 重新获取验证码倒计时时间
		private static final int COUNTDOWN_TIME = 60;

		private CustomButton mRegister;
		CustomEditText mAccount;
		CustomEditText mPassword;
		CustomButton mLogin;
		private TextView mForgetPassowrd;
		private TextView scanLogin;
		private TextView forgetAccountNumber;
		TextView accountLogin;
		TextView phoneLogin;
		LinearLayout accountLoginView;
		LinearLayout phoneLoginView;
		CustomEditText mPhoneNumber;
		CustomEditText codeNum;//手机验证码
		CustomButton phoneLoginSure;//手机登录确认按钮
		Button mGetCode;//获取验证码
		GetCodeTask mGetCodeTask;//访问后台接口获取验证码
		LoginPhoneTask mLoginPhoneTask;//访问后台接口，手机号码登录
		LoginTask mLoginTask;//访问后台接口，登录
		/**
		 * Created with the default constructor, so it delivers countdown ticks on the thread that
		 * builds the fragment, which is where the button text is changed.
		 */
		private LoginHandler mHandler = new LoginHandler();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// The layout is inflated without a parent, so match-parent layout params are set by
			// hand on the next line.
			View view = inflater.inflate(R.layout.fragment_login, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mRegister = (CustomButton) view.findViewById(R.id.register);
			mLogin = (CustomButton) view.findViewById(R.id.login);
			mAccount = (CustomEditText) view.findViewById(R.id.useracc);
			mPassword = (CustomEditText) view.findViewById(R.id.userpsw);
			mForgetPassowrd = (TextView) view.findViewById(R.id.forgetpassword);
			scanLogin = (TextView) view.findViewById(R.id.scanlogin);
			forgetAccountNumber = (TextView) view.findViewById(R.id.forget_account_number);
			accountLogin= (TextView) view.findViewById(R.id.account_login_label);
			phoneLogin=(TextView) view.findViewById(R.id.phone_login_label);
			accountLoginView= (LinearLayout) view.findViewById(R.id.account_login_view);
			phoneLoginView= (LinearLayout) view.findViewById(R.id.phone_login_view);
			mPhoneNumber= (CustomEditText) view.findViewById(R.id.login_phonenumber);
			codeNum= (CustomEditText) view.findViewById(R.id.login_code);
			mGetCode= (Button) view.findViewById(R.id.login_getcode);
			phoneLoginSure= (CustomButton) view.findViewById(R.id.login_phone);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Both panels are wired only after the view exists, because the listeners use the
			// fields filled in onCreateView.
			accountLogin();
			phoneLogin();
		}

		private void accountLogin() {
			// When true, a successful login only finishes this activity and goes back to the
			// caller. When false, it goes home or shows the guest dialog.
			final boolean isLoginShortcut = getIntent().getBooleanExtra("isLoginShortcut", false);
			mAccount.setTextSize(15);
			mPassword.setTextSize(15);
			//点击“忘记密码”跳转至“忘记密码界面”，即密码找回界面
			mForgetPassowrd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().startActivity(Activity_GetBackPassword.class);
				}
			});
			//点击"二维码登录"，扫描二维码
			scanLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().startActivityForResult(CaptureActivity.class, CAPTURE_REQUEST, null);
				}
			});
			//点击“忘记账号”，跳转至查找账号界面
			forgetAccountNumber.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getBaseActivity().startActivityForResult(Activity_QueryAccountNumber.class,
							QUERY_ACCOUNT_REQUEST, null);
				}
			});
			// Fills the account field in advance from the static UserInfo.mLoginAccount.
			mAccount.setText(UserInfo.mLoginAccount);
			//注册按钮
			mRegister.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 注册统计事件
					StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_registor_btn_click),
							getResources().getString(R.string.mobstat_registor_btn_click), 1);
					getBaseActivity().startActivity(Activity_Register.class);
				}
			});

			//点击登录按钮
			mLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 登陆统计事件
					StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_login_btn_click),
							getResources().getString(R.string.mobstat_login_btn_click), 1);

					// Checks run in order: empty account, then empty password, then password
					// length outside Const bounds. The first failing check shows a toast and moves
					// focus there, and no task is started.
					if (mAccount.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_account, Toast.LENGTH_SHORT).show();
						mAccount.requestFocus();
					} else if (mPassword.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
					}else if(mPassword.getText().length()<Const.MIN_PASSWORD_LENGTH||mPassword.getText().length()>Const.MAX_PASSWORD_LENGTH){
						Toast.makeText(mContext, "密码长度应为6~16个字符", Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
					} else {
						((InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
						// Disabled until onLoadFinished or onLoadCanceled turns it back on, so a
						// second tap cannot start a parallel login.
						mLogin.setEnabled(false);
						// Any earlier task is cancelled before the field is replaced, so only the
						// newest request drives the UI.
						if (mLoginTask != null) {
							mLoginTask.cancel();
						}
						mLoginTask = new LoginTask(mContext, "正在登录，请稍候...", true,
								new AsyncTaskManagerListener() {
									@Override
									public void onLoadFinished(Context context,
											com.tortavel.epo.task.BaseAsyncTask.ResponseData result) {
										mLogin.setEnabled(true);

										// A null result or a null objectData counts as an unknown
										// error and only shows a toast.
										if (result != null && result.objectData != null) {

											// Three codes count as success. All of them store the
											// same session data, and LOGIN_05 is also marked as
											// guest login further down.
											if (ResponseVo.LOGIN_00.getCode().equals(result.objectData.getCode())
													|| ResponseVo.LOGIN_04.getCode().equals(result.objectData.getCode())
													|| ResponseVo.LOGIN_05.getCode().equals(result.objectData.getCode())) {
												// 把用户名、SessionId、密码存入全局变量
												((EpoApplication) getApplication()).setLoginAccount(mAccount.getText()
														.toString());
												((EpoApplication) getApplication()).setSessionId((String) result.objectData
														.getData().get("sessionId"));
												((EpoApplication) getApplication()).setPassword(mPassword.getText()
														.toString());
												((EpoApplication) getApplication()).setAccountCode(result.objectData
														.getCode());
												// userName is optional in the response; if it is
												// missing, the stored user name is left as it was.
												if (result.objectData.getData().containsKey("userName")) {
													((EpoApplication) getApplication()).setUserName((String) result.objectData
															.getData().get("userName"));
												}
												String mobile = "";
												boolean mobileIsCheck = false;
												// The static message-count flag is cleared on every
												// accepted login.
												EpoApplication.msgCountFlag = false;
												String email = "";
												boolean emailIsCheck = false;
												// 解析手机号码
												if (result.objectData.getData().containsKey("mobile")) {
													mobile = (String) result.objectData.getData().get("mobile");
												}
												// 解析手机号码认证状态
												if (result.objectData.getData().containsKey("mobileIsCheck")) {
													// The flag must be a String holding a number. Only 1
													// means verified, and any other number means not
													// verified. Non-numeric text makes Integer.valueOf
													// throw NumberFormatException.
													if (Integer.valueOf(
															(String) result.objectData.getData().get("mobileIsCheck"))
															.intValue() == 1) {
														mobileIsCheck = true;
													} else {
														mobileIsCheck = false;
													}
												}
												// 解析邮箱
												if (result.objectData.getData().containsKey("email")) {
													email = (String) result.objectData.getData().get("email");
												}
												// 解析邮箱认证状态
												if (result.objectData.getData().containsKey("emailIsCheck")) {
													// Parsed the same way as mobileIsCheck: "1" means
													// the email is verified.
													if (Integer.valueOf(
															(String) result.objectData.getData().get("emailIsCheck"))
															.intValue() == 1) {
														emailIsCheck = true;
													} else {
														emailIsCheck = false;
													}
												}
												((EpoApplication) getApplication()).setPhoneNumber(mobile,
														mobileIsCheck);
												((EpoApplication) getApplication()).setEmail(email, emailIsCheck);
												// 登录成功
												getBaseActivity().setResult(
														CODE_START_LOGIN,
														new Intent().putExtra("isLoginSuccess", true));
												// The success result has already been set for all
												// three codes. This split only picks login state 2
												// for guest code LOGIN_05 and state 1 for the
												// others.
												if (ResponseVo.LOGIN_05.getCode().equals(result.objectData.getCode())) {
													((EpoApplication) getApplication()).setLoginState(2);// 游客登录

													// In shortcut mode no dialog is shown, so a guest
													// login returns to the caller at once.
													if (isLoginShortcut) {
														// 直接finish
														getBaseActivity().finish();
													} else {
														// A dialog that cannot be cancelled offers
														// registration or home. isLoginShortcut is always
														// false in this branch, so the negative label
														// resolves to gotohome.
														new AlertDialogBuilder(
																mContext).setMessage(
																result.objectData.getMsg())
																.setCancelable(false)
																.setPositiveButton(R.string.account_register,
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog,
																					int which) {
																				// Opens registration through the BaseActivity
																				// overload that takes an extra int argument, here 1.
																				getBaseActivity().startActivity(
																						Activity_Register.class, 1);
																			}
																		})
																.setNegativeButton(
																		isLoginShortcut ? R.string.goback
																				: R.string.gotohome,
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog,
																					int which) {
																				goHome();
																			}
																		}).show();
													}
												} else {
													((EpoApplication) getApplication()).setLoginState(1);// 登录成功
													// A normal login in shortcut mode finishes silently.
													// Otherwise it toasts success and calls goHome.
													if (isLoginShortcut) {
														// 直接finish
														getBaseActivity().finish();
													} else {
														Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT)
																.show();
														goHome();

													}
												}
											} else {
												// Any other code is a refusal, and the server's
												// message is shown as is.
												Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT)
														.show();
											}

										} else {
											Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
										}
									}

									@Override
									public void onLoadCanceled(Context contxt) {
										// Cancelling also turns the button back on, so the user
										// can try again.
										mLogin.setEnabled(true);
									}
								});
						// The task gets the account and the password as positional arguments, in
						// that order.
						mLoginTask.execute(mAccount.getText().toString(), mPassword.getText().toString());
					}
				}
			});
		}

		//手机号码快捷登录
		private void phoneLogin() {
			// Read again here for the phone path and used in the same way as in accountLogin.
			final boolean isLoginShortcut = getIntent().getBooleanExtra("isLoginShortcut", false);
			//切换登录方式
			accountLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selected tab gets #58BAE7 and the other gets #78C3EB. Only the matching
					// panel stays VISIBLE; the other is GONE, so it takes no space.
					accountLogin.setBackgroundColor(Color.parseColor("#58BAE7"));
					phoneLogin.setBackgroundColor(Color.parseColor("#78C3EB"));
					accountLoginView.setVisibility(android.view.View.VISIBLE);
					phoneLoginView.setVisibility(android.view.View.GONE);
				}
			});
			phoneLogin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					accountLogin.setBackgroundColor(Color.parseColor("#78C3EB"));
					phoneLogin.setBackgroundColor(Color.parseColor("#58BAE7"));
					phoneLoginView.setVisibility(android.view.View.VISIBLE);
					accountLoginView.setVisibility(android.view.View.GONE);
				}
			});
			// Stores the request time before the network call, so the 60 s countdown starts at
			// once and survives pause and resume.
			mGetCode.setOnClickListener(new OnClickListener() {//手机登录中的获取验证码按钮

				@Override
				public void onClick(View arg0) {
					// This branch needs both conditions, so it can fire only for an empty field.
					// Any non-empty entry is judged by SetEBillAdapter.isMobileNO in the next
					// branch.
					if (mPhoneNumber.getText().length() == 0
							&& !PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mPhoneNumber.requestFocus();
					}else if(!SetEBillAdapter.isMobileNO(mPhoneNumber.getText().toString().trim())){
						Toast.makeText(mContext, "请填写正确的手机号码",Toast.LENGTH_SHORT).show();						
					} else {
						// Focus moves to the code field so the user can type the code that is on
						// its way.
						codeNum.requestFocus();
						((InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
						// The button is locked and shows "60" only if the timestamp commit
						// succeeds, because the ticks read that stored value back.
						if (getEditor().putLong("phone_login_last_getcode_time", System.currentTimeMillis())
								.commit()) {
							mGetCode.setEnabled(false);
							mGetCode.setText(String.valueOf(COUNTDOWN_TIME));
							startCountDown();
						}
						if (mGetCodeTask != null) {
							mGetCodeTask.cancel();
						}
						// On CHECKMOBILE_07 only the message is shown and the countdown keeps
						// running. Any other code resets the timestamp and frees the button at
						// once. A null result shows unknown error and leaves the countdown
						// running.
						mGetCodeTask = new GetCodeTask(mContext, new AsyncTaskManagerListener() {

							@Override
							public void onLoadFinished(Context context,
									com.tortavel.epo.task.BaseAsyncTask.ResponseData result) {
								if (result != null && result.objectData != null) {
									if(result.objectData.getCode().equals(ResponseVo.CHECKMOBILE_07.getCode())){
										Toast.makeText(mContext,result.objectData.getMsg(),Toast.LENGTH_SHORT).show();
									}else{
										// Pushing the stored time 120 s back makes the next tick
										// or onResume see elapsed ≥ 60 and stop counting.
										getEditor().putLong("phone_login_last_getcode_time",
												System.currentTimeMillis() - (COUNTDOWN_TIME * 2 * 1000)).commit();
										mGetCode.setEnabled(true);
										mGetCode.setText(R.string.getcode);
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onLoadCanceled(Context contxt) {
							}
						});
						// Sends the trimmed number together with "phoneLogin" as the second
						// argument of the code request.
						mGetCodeTask.execute(mPhoneNumber.getText().toString().trim(), "phoneLogin");
					}
				}
			});
			phoneLoginSure.setOnClickListener(new OnClickListener() {//手机登录中的登录按钮

				@Override
				public void onClick(View arg0) {
					// Same phone checks as the get-code button, plus a required non-empty code;
					// the first failure shows a toast and stops.
					if (mPhoneNumber.getText().length() == 0
							&& !PhoneNumberUtils.isGlobalPhoneNumber(mPhoneNumber.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_phonenumber, Toast.LENGTH_SHORT).show();
						mPhoneNumber.requestFocus();
					}else if(!SetEBillAdapter.isMobileNO(mPhoneNumber.getText().toString().trim())){
						Toast.makeText(mContext, "请填写正确的手机号码",Toast.LENGTH_SHORT).show();
					} else if (codeNum.getText().length() == 0) {
						Toast.makeText(mContext, R.string.input_code, Toast.LENGTH_SHORT).show();
						codeNum.requestFocus();
					} else {
						// Disabled until the task finishes or is cancelled. Before the request,
						// the countdown is reset so the get-code button is free again after this
						// attempt.
						phoneLoginSure.setEnabled(false);
						((InputMethodManager) getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
						// 重置获取验证码按钮状态
						getEditor().putLong("phone_login_last_getcode_time",
								System.currentTimeMillis() - (COUNTDOWN_TIME * 2 * 1000)).commit();
						// The button is freed directly as well, since the reset timestamp alone
						// would only take effect on the next tick or resume.
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
						if (mLoginPhoneTask != null) {
							mLoginPhoneTask.cancel();
						}
						mLoginPhoneTask = new LoginPhoneTask(mContext, "正在登录，请稍候...", true,
								new AsyncTaskManagerListener() {
									@Override
									public void onLoadFinished(Context context,
											com.tortavel.epo.task.BaseAsyncTask.ResponseData result) {
										phoneLoginSure.setEnabled(true);

										if (result != null && result.objectData != null) {

											// Same success handling as the account path, but the
											// trimmed phone number is stored as the login account
											// and the stored password is set to an empty string.
											if (ResponseVo.LOGIN_00.getCode().equals(result.objectData.getCode())
													|| ResponseVo.LOGIN_04.getCode().equals(result.objectData.getCode())
													|| ResponseVo.LOGIN_05.getCode().equals(result.objectData.getCode())) {
												// 把用户名、SessionId、密码存入全局变量
												((EpoApplication) getApplication()).setLoginAccount(mPhoneNumber.getText()
														.toString().trim());
												((EpoApplication) getApplication()).setSessionId((String) result.objectData
														.getData().get("sessionId"));
												((EpoApplication) getApplication()).setPassword("");
												((EpoApplication) getApplication()).setAccountCode(result.objectData
														.getCode());
												if (result.objectData.getData().containsKey("userName")) {
													((EpoApplication) getApplication()).setUserName((String) result.objectData
															.getData().get("userName"));
												}
												String mobile = "";
												boolean mobileIsCheck = false;
												EpoApplication.msgCountFlag = false;
												String email = "";
												boolean emailIsCheck = false;
												// 解析手机号码
												if (result.objectData.getData().containsKey("mobile")) {
													mobile = (String) result.objectData.getData().get("mobile");
												}
												// 解析手机号码认证状态
												if (result.objectData.getData().containsKey("mobileIsCheck")) {
													if (Integer.valueOf(
															(String) result.objectData.getData().get("mobileIsCheck"))
															.intValue() == 1) {
														mobileIsCheck = true;
													} else {
														mobileIsCheck = false;
													}
												}
												// 解析邮箱
												if (result.objectData.getData().containsKey("email")) {
													email = (String) result.objectData.getData().get("email");
												}
												// 解析邮箱认证状态
												if (result.objectData.getData().containsKey("emailIsCheck")) {
													if (Integer.valueOf(
															(String) result.objectData.getData().get("emailIsCheck"))
															.intValue() == 1) {
														emailIsCheck = true;
													} else {
														emailIsCheck = false;
													}
												}
												((EpoApplication) getApplication()).setPhoneNumber(mobile,
														mobileIsCheck);
												((EpoApplication) getApplication()).setEmail(email, emailIsCheck);
												// 登录成功
												getBaseActivity().setResult(
														CODE_START_LOGIN,
														new Intent().putExtra("isLoginSuccess", true));
												// As in account login: LOGIN_05 becomes guest state
												// 2, and the other accepted codes become state 1.
												if (ResponseVo.LOGIN_05.getCode().equals(result.objectData.getCode())) {
													((EpoApplication) getApplication()).setLoginState(2);// 游客登录

													if (isLoginShortcut) {
														// 直接finish
														getBaseActivity().finish();
													} else {
														new AlertDialogBuilder(
																mContext).setMessage(
																result.objectData.getMsg())
																.setCancelable(false)
																.setPositiveButton(R.string.account_register,
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog,
																					int which) {
																				getBaseActivity().startActivity(
																						Activity_Register.class, 1);
																			}
																		})
																.setNegativeButton(
																		isLoginShortcut ? R.string.goback
																				: R.string.gotohome,
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(DialogInterface dialog,
																					int which) {
																				goHome();
																			}
																		}).show();
													}
												} else {
													((EpoApplication) getApplication()).setLoginState(1);// 登录成功
													if (isLoginShortcut) {
														// 直接finish
														getBaseActivity().finish();
													} else {
														Toast.makeText(mContext, R.string.login_success, Toast.LENGTH_SHORT)
																.show();
														goHome();

													}
												}
											}else if(ResponseVo.LOGIN_10.getCode().equals(result.objectData.getCode())){
											
												// LOGIN_10 shows the server message and then opens
												// phone registration with the trimmed number passed
												// under Activity_PhoneRegister.PHONE_NUM.
												Toast.makeText(mContext,result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
												Bundle bundler=new Bundle();
												bundler.putString(Activity_PhoneRegister.PHONE_NUM, mPhoneNumber.getText().toString().trim());
												getBaseActivity().startActivity(Activity_PhoneRegister.class,bundler);
												
											}
											else {
												Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT)
														.show();
											}

										} else {
											Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
										}
									}
									@Override
									public void onLoadCanceled(Context contxt) {
										// Cancelling turns the phone login button back on.
										phoneLoginSure.setEnabled(true);
									}
								});
						// The task gets the trimmed phone number and the code exactly as typed,
						// untrimmed.
						mLoginPhoneTask.execute(mPhoneNumber.getText().toString().trim(), codeNum.getText().toString());
					}
				}
			});
		}
		//获取验证码倒计时
		public void startCountDown() {
			// Removing any pending tick first keeps at most one tick queued, so repeated starts
			// cannot make the count run faster.
			mHandler.removeMessages(LoginHandler.MSG_TIMER_COUNTDOWN);
			mHandler.sendEmptyMessageDelayed(LoginHandler.MSG_TIMER_COUNTDOWN, 1000);
		}

		public void stopCountDown() {
			// Only the queued tick is removed; the stored timestamp stays, so onResume can work
			// out the remaining time later.
			mHandler.removeMessages(LoginHandler.MSG_TIMER_COUNTDOWN);
		}

		public void setAccountValue(String account) {
			mAccount.setText(account);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A scan result is only logged under "epo_login" and does not change any field.
			if (requestCode == CAPTURE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
				String result = data.getStringExtra("result");
				Log.d("epo_login", result);
			}
			// This check does not test data for null before reading the extra.
			if (requestCode == QUERY_ACCOUNT_REQUEST && resultCode == Activity.RESULT_OK) {
				mAccount.setText(data.getStringExtra("accountnumber"));
			}
		}

		@Override
		public void onDestroy() {
			// Leaving the screen resets the timestamp and frees the button, then cancels any
			// pending code request, so a later visit starts with no countdown.
			getEditor().putLong("phone_login_last_getcode_time", System.currentTimeMillis() - (COUNTDOWN_TIME * 2 * 1000))
					.commit();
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
			// Ticks stop while paused; the stored timestamp lets onResume continue from the right
			// second.
			stopCountDown();
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			// Defaults to 0 when no code was ever requested, which gives a huge elapsed time and a
			// free button. Example: a request 15 s ago gives elapsed 15 < 60, so the button is
			// disabled and shows 45.
			long last_getcode_time = getSharedPreferences().getLong("phone_login_last_getcode_time", 0);
			long curr_time = System.currentTimeMillis();
			// The first test sends a timestamp in the future, for example after the device clock
			// moved back, to the free-button branch instead of counting.
			if (last_getcode_time < curr_time && (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {
				startCountDown();

				mGetCode.setEnabled(false);
				mGetCode.setText(String.valueOf(COUNTDOWN_TIME - (curr_time - last_getcode_time) / 1000));
			} else {
				mGetCode.setEnabled(true);
				mGetCode.setText(R.string.getcode);
			}
		}

		/**
		 * Each tick recomputes the remaining time from the stored timestamp instead of counting
		 * down, so missed or late ticks never make the number drift.
		 */
		private class LoginHandler extends Handler {
			private static final int MSG_TIMER_COUNTDOWN = 8192;

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TIMER_COUNTDOWN:
					long last_getcode_time = getSharedPreferences().getLong("phone_login_last_getcode_time", 0);
					long curr_time = System.currentTimeMillis();
					// Integer division truncates, so 59.9 s elapsed gives 59 and the button shows
					// 1. At 60 s the else branch frees it.
					if (last_getcode_time < curr_time && (curr_time - last_getcode_time) / 1000 < COUNTDOWN_TIME) {

						mGetCode.setEnabled(false);
						mGetCode.setText(String.valueOf(COUNTDOWN_TIME - (curr_time - last_getcode_time) / 1000));
						// Queues the next tick only while time remains; the else branch queues
						// nothing, which ends the chain.
						startCountDown();
					} else {
						mGetCode.setEnabled(true);
						mGetCode.setText(R.string.getcode);
					}
					break;
				}
			}
		}

	};

}
