/*
 * Hosts one registration fragment that collects a password, its confirmation and an email for a
 * phone number passed in through the launching intent, then runs a registration task. The form
 * checks run in a fixed order and stop at the first failure, which shows a toast and focuses the
 * field at fault. On a success code the session id is stored first. The static login state then
 * picks between a bind-or-home dialog and an immediate contract bind. After that, the account,
 * user name, phone, password and email are saved on the application object.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.EpoApplication;
import com.tortavel.epo.R;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.BindContractTask;
import com.tortavel.epo.task.RegisterPhoneTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.until.Const;

public class Activity_PhoneRegister extends BaseActivity {

	/**
	 * Key under which the phone number is read from the bundle extra named data; it is public and
	 * static but not final.
	 */
	public static String PHONE_NUM = "phone_num";
	/**
	 * Registration form that keeps the phone number and the running task across clicks;
	 * onViewCreated attaches listeners to views that onCreateView must already have looked up.
	 */
	public static class Fragment_RegisterStep extends BaseFragment{
		CustomEditText mPassword;
		CustomEditText mPasswordComfirm;
		CustomEditText mEmail;
		CustomButton mNextStep;
		private CustomCheckBox mArgee;
		private TextView mAgreeProtol;
		String phoneNumber = "";
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_phone_register, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mNextStep = (CustomButton) view.findViewById(R.id.register);
			mPassword = (CustomEditText) view.findViewById(R.id.password);
			mPasswordComfirm = (CustomEditText) view.findViewById(R.id.comfirmpassword);
			mEmail = (CustomEditText) view.findViewById(R.id.email);
			mArgee = (CustomCheckBox) view.findViewById(R.id.protocol_tips);
			mAgreeProtol = (TextView)view.findViewById(R.id.protocol_content);
			// The launching intent must carry a bundle extra named data holding the number under
			// PHONE_NUM; this value is sent with the password and later saved as both login
			// account and phone number.
			phoneNumber = getIntent().getBundleExtra("data").getString(PHONE_NUM);
			return view;
		};
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		@Override
		public void onPause() {
			super.onPause();
		}
		@Override
		public void onResume() {
			super.onResume();
		}
		/**
		 * Kept across clicks so that a new attempt can cancel the previous registration task
		 * before replacing it.
		 */
		RegisterPhoneTask registerPhoneTask;
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mAgreeProtol.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext,Activity_WebView.class);
					it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtLoginProtocol.htm");
					it.putExtra("title", getResources().getString(R.string.protocol_tips_content));
					getBaseActivity().startActivity(it);
				}
			});
			// Next is usable only while the agreement box is checked, and unchecking it disables
			// the button again.
			mArgee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mNextStep.setEnabled(true);
					}else{
						mNextStep.setEnabled(false);
					}
				}
			});
			mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Checks run in this order: empty password, password length outside
					// MIN_PASSWORD_LENGTH to MAX_PASSWORD_LENGTH inclusive, empty confirmation,
					// then mismatch; only the first failing check is reported.
					if(mPassword.getText().length() == 0){
						Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
					}else if(mPassword.getText().length() < Const.MIN_PASSWORD_LENGTH || mPassword.getText().length() > Const.MAX_PASSWORD_LENGTH){
						Toast.makeText(mContext, R.string.invaild_password, Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
					}else if(mPasswordComfirm.getText().length() == 0){
						Toast.makeText(mContext, R.string.input_comfirm_password, Toast.LENGTH_SHORT).show();
						mPasswordComfirm.requestFocus();
					}else if(!mPasswordComfirm.getText().toString().equals(mPassword.getText().toString())){
						Toast.makeText(mContext, R.string.password_not_same, Toast.LENGTH_SHORT).show();
						mPassword.clearText();
						mPasswordComfirm.clearText();
						mPassword.requestFocus();
					}else{
						// Hides the keyboard using the window token of whichever view currently
						// has focus.
						InputMethodManager imm = (InputMethodManager)getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);   
						imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);  
						
						// Stays disabled until onLoadFinished or onLoadCanceled re-enables it, so
						// repeated taps cannot start registrations side by side.
						mNextStep.setEnabled(false);
						
						if(registerPhoneTask != null){
							registerPhoneTask.cancel();
						}
						registerPhoneTask = new RegisterPhoneTask(mContext, "正在注册，请稍后...", new BaseAsyncTask.AsyncTaskManagerListener() {
							
							@Override
							public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
								mNextStep.setEnabled(true);
								// A null result or missing objectData counts as an unknown error,
								// and nothing is stored.
								if(result == null || result.objectData == null){
									Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
								}else{
									// Only the REGISTER_00 code counts as success; any other code
									// shows the server message and stores nothing.
									if(ResponseVo.REGISTER_00.getCode().equals(result.objectData.getCode())){
										((EpoApplication) getApplication()).setSessionId((String) result.objectData.getData().get("sessionId"));
										
										// With login state 0 the state becomes 1, and the user
										// must pick between binding a contract and going home,
										// because the dialog cannot be cancelled.
										if (UserInfo.mLoginState == 0){
											((EpoApplication) getApplication()).setLoginState(1);
											
											new AlertDialogBuilder(mContext)
											.setMessage(result.objectData.getMsg())
											.setCancelable(false)
											.setPositiveButton(R.string.bind_contract,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															getBaseActivity().startActivity(Activity_BindContract.class, true);
														}
													})
													.setNegativeButton(R.string.gotohome, 
															new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															goHome();
														}
													})
													.show();
										}
										else if (UserInfo.mLoginState == 2)
										{
											((EpoApplication) getApplication()).setLoginState(1);
											// With login state 2 the state becomes 1 and a
											// contract bind starts at once, using the account and
											// password already held in UserInfo; these are read
											// before the saves below run.
											BindContractTask bindContractTask = new BindContractTask(
													mContext,
													"正在与当前合同帐户绑定，请稍候...",
													new BaseAsyncTask.AsyncTaskManagerListener() {
														@Override
														public void onLoadFinished(
																Context context,
																BaseAsyncTask.ResponseData result) {
															// Whatever the bind outcome, including a null
															// result, the user is sent home afterwards; only the
															// toast differs.
															if (result == null || result.objectData == null) {
																Toast.makeText(
																		mContext,
																		R.string.unknow_error,
																		Toast.LENGTH_SHORT)
																		.show();
															} else {
																// BIND_CONTRACT_00 is the bind success code; any
																// other code shows the server message instead.
																if(ResponseVo.BIND_CONTRACT_00.getCode().equals(result.objectData.getCode())){
																	
																	Toast.makeText(mContext, R.string.bind_success, Toast.LENGTH_SHORT).show();
																}else{
																	Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
																}
															}
															goHome();
														}
	
														@Override
														public void onLoadCanceled(Context context) {
	
														}
													});
											bindContractTask.execute(
													UserInfo.mLoginAccount,
													UserInfo.mPassword);
										}
										((EpoApplication) getApplication()).setLoginAccount(phoneNumber);
										((EpoApplication) getApplication()).setUserName((String) result.objectData.getData().get("userName"));
										((EpoApplication) getApplication()).setPhoneNumber(phoneNumber, true);
										((EpoApplication) getApplication()).setPassword(mPassword.getText().toString());
										((EpoApplication) getApplication()).setEmail(mEmail.getText().toString(), false);
									}else{
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
								
							}
							
							@Override
							public void onLoadCanceled(Context context) {
								// A cancelled task only restores the button, and no message is
								// shown.
								mNextStep.setEnabled(true);
							}
						});
						// The task receives its arguments in this order: the password, then the
						// phone number.
						registerPhoneTask.execute(mPassword.getText().toString(),phoneNumber);
					}
				}
			});
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs the registration fragment as the screen content and titles the screen with the
		// register string.
		setContentFragment(new Fragment_RegisterStep(), false);
		setTitle(R.string.register);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.tortavel.epo.ui.BaseActivity#getCurrentClassName()
	 */
	@Override
	public String getCurrentClassName() {
		// Uses the runtime class, so a subclass would report its own name here.
		return getClass().getName();
	}
}
