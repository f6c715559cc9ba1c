/*
 * Lets the signed-in user replace the account email: an activity hosts one fragment that shows the
 * user name, the current email and a verification badge, all read from static UserInfo fields. The
 * save listener rejects an empty, malformed or unchanged address with a toast and moves focus back
 * to the field. Otherwise it hides the keyboard and starts a ModEmailTask. On the success code,
 * the listener stores the address through EpoApplication and shows a dialog whose OK button
 * finishes the activity. Any other result only shows a toast, and a canceled task leaves the
 * screen through goBack.
 */
package com.tortavel.epo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.EpoApplication;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.ModEmailTask;
import com.tortavel.epo.task.ModPhoneNumberTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

public class Activity_ModEmailNumber extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fragment_ModEmailNumber supplies the whole screen, and the activity holds no views of
		// its own.
		setContentFragment(new Fragment_ModEmailNumber(), false);
		setTitle(R.string.modify_email);
	}
	
	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}

	
	public static class Fragment_ModEmailNumber extends BaseFragment {
		private CustomButton mNextStep;

		CustomEditText mNewEmail;
		private CustomEditText mPassword;
		private ModPhoneNumberTask mModPhoneNumberTask;
		private TextView useraccount,email_value, emailValidate;
		private static final int COUNTDOWN_TIME = 60;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// The layout is inflated with a null parent, so its root layout params are dropped;
			// the MATCH_PARENT params set next make the view fill its container.
			View view = inflater.inflate(R.layout.fragment_modemail, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			mNextStep = (CustomButton) view.findViewById(R.id.save);
			mNewEmail = (CustomEditText) view.findViewById(R.id.newemail);


			mPassword = (CustomEditText)view.findViewById(R.id.password);


			useraccount = (TextView)view.findViewById(R.id.useraccount);
			email_value = (TextView)view.findViewById(R.id.email_value);
			emailValidate = (TextView)view.findViewById(R.id.email_validate);

			return view;
		}

		@Override
		public void onPause() {
			super.onPause();

		}

		@Override
		public void onResume() {
			super.onResume();

		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// These texts come from static UserInfo fields, so they show whatever was loaded
			// before this screen opened.
			useraccount.setText(com.tortavel.epo.model.UserInfo.mUserName);
			
			email_value.setText(com.tortavel.epo.model.UserInfo.mEmail);
			// The badge has three states. A non-blank email with mIsEmailCheck true gets a green
			// label, and a non-blank email without the check gets a red one. A null or
			// whitespace-only email gets a different red label.
			if(com.tortavel.epo.model.UserInfo.mEmail != null && com.tortavel.epo.model.UserInfo.mEmail.trim().length() > 0){
				if(com.tortavel.epo.model.UserInfo.mIsEmailCheck){
					emailValidate.setText("（已验证）");
					emailValidate.setTextColor(Color.parseColor("#789900"));
				}else{
					emailValidate.setText("（未验证）");
					emailValidate.setTextColor(Color.parseColor("#ff0000"));
				}
			}else{
				emailValidate.setText("（未绑定）");
				emailValidate.setTextColor(Color.parseColor("#ff0000"));
			}

			mNextStep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// The checks run in order and stop at the first failure: empty input, then
					// format through SetEBillAdapter.isEmail, then equality with the stored email.
					// For example, retyping the current address passes the first two checks and is
					// rejected by the third. The comparison is exact, so a change in letter case
					// alone counts as a new address.
					if (mNewEmail.getText().length() == 0) {
						Toast.makeText(mContext, "请输入新电子邮箱", Toast.LENGTH_SHORT)
								.show();
						mNewEmail.requestFocus();
					} else if (!SetEBillAdapter
							.isEmail(mNewEmail.getText().toString())) {
						Toast.makeText(mContext, R.string.invaild_emai,
								Toast.LENGTH_SHORT).show();
						mNewEmail.requestFocus();
					} else if (mNewEmail.getText().toString()
							.equals(com.tortavel.epo.model.UserInfo.mEmail)) {
						Toast.makeText(mContext, R.string.same_phonenumber,
								Toast.LENGTH_SHORT).show();
						mNewEmail.requestFocus();
					} else {
						// The keyboard is hidden through the window token of the activity's
						// currently focused view before the task starts.
						InputMethodManager imm = (InputMethodManager) getBaseActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								getBaseActivity().getCurrentFocus()
										.getWindowToken(), 0);
						
						ModEmailTask mModEmailTask = new ModEmailTask(
								mContext, "正在提交修改信息，请稍候", new BaseAsyncTask.AsyncTaskManagerListener() {

									@Override
									public void onLoadFinished(Context context,
											BaseAsyncTask.ResponseData result) {
										// Success is decided only by the response code matching
										// ResponseVo.UPDATE_MOBILE_00. Any other code shows the
										// server's message and leaves the form filled so the user
										// can retry.
										if (result != null
												&& result.objectData != null) {
											if (ResponseVo.UPDATE_MOBILE_00
													.getCode().equals(
															result.objectData
																	.getCode())) {
												// 修改成功
												// 保存至app
												((EpoApplication) getApplication())
														.setEmail(
																mNewEmail.getText()
																		.toString(), false);
												Toast.makeText(mContext,
														result.objectData
																.getMsg(),
														Toast.LENGTH_SHORT)
														.show();
												// After success, the only way out shown here is the
												// dialog's OK button, which closes the whole
												// activity.
												createAlertDialog().show();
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
													Toast.LENGTH_SHORT).show();
										}

									}

									@Override
									public void onLoadCanceled(Context context) {
										// A canceled submission leaves the screen instead of
										// returning to the form.
										goBack();
									}
								});
						// The new address is the task's only argument.
						mModEmailTask.execute(mNewEmail.getText().toString());
					}
				}
			});
		}

		/**
		 * Builds the success dialog. Its OK handler finishes the hosting activity rather than only
		 * popping the fragment.
		 */
		final AlertDialog createAlertDialog() {
			AlertDialog dialog = new AlertDialogBuilder(mContext)
					.setMessage("您的电子邮箱修改成功！")
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface arg0, int arg1) {
									getBaseActivity().finish();
								}
							}).create();
			return dialog;
		}
	}

}
