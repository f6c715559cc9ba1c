/*
 * Lets the signed-in user change the login password: an activity hosts one fragment that shows the
 * user name and fields for the current, new and repeated password. The save listener validates
 * these fields in a fixed order. When all checks pass, it hides the keyboard, disables the button,
 * cancels any earlier ModPasswordTask and starts a new one with the old and new passwords. Both
 * callbacks re-enable the button. On the UPDATE_PASSWORD_00 code, the new password is stored in
 * EpoApplication, the server message is toasted and the screen goes back; other results only show
 * a toast. The task is kept in a field so onDestroy can cancel it.
 */
package com.tortavel.epo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.ModPasswordTask;
import com.tortavel.epo.widget.AlertDialogBuilder;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.until.Const;

public class Activity_ModPassword extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment provides the whole screen, and the activity only sets the title.
		setContentFragment(new Fragment_ModPassword(), false);
		setTitle(R.string.modify_password);
	}
	
	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	
	public static class Fragment_ModPassword extends BaseFragment{
		CustomButton mNextStep;
		CustomEditText mOrgPassword, mPassword, mPasswordComfirm;
		private TextView modpasswordUsername;
		ModPasswordTask mModPasswordTask;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_modpassword, null);
			// The view was inflated with a null parent, so these MATCH_PARENT params are what make
			// it fill its container.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			mNextStep = (CustomButton)view.findViewById(R.id.save);
			mOrgPassword = (CustomEditText)view.findViewById(R.id.orgpassword);
			mPassword = (CustomEditText)view.findViewById(R.id.newpassword);
			mPasswordComfirm = (CustomEditText)view.findViewById(R.id.comfirmnewpassword);

			modpasswordUsername = (TextView)view.findViewById(R.id.modpassword_username);
			return view;
		}

		@Override
		public void onDestroy() {
			// Cancels a submission that is still running before teardown and clears the field.
			if (mModPasswordTask != null) {
				mModPasswordTask.cancel();
				mModPasswordTask = null;
			}
			super.onDestroy();
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			modpasswordUsername.setText(com.tortavel.epo.model.UserInfo.mUserName);
			mNextStep.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					// Each branch returns at the first failure. For example, a new password one
					// character shorter than Const.MIN_PASSWORD_LENGTH passes both empty checks
					// and stops at the length check. Both bounds are inclusive, so a length equal
					// to MIN or MAX is accepted.
					if(mOrgPassword.getText().length() == 0){
						Toast.makeText(mContext, R.string.input_password, Toast.LENGTH_SHORT).show();
						mOrgPassword.requestFocus();
						return;
					}
					else if(mPassword.getText().length() == 0){
						Toast.makeText(mContext, R.string.input_new_password, Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
						return;
					}
					else if(mPassword.getText().length() < Const.MIN_PASSWORD_LENGTH || mPassword.getText().length() > Const.MAX_PASSWORD_LENGTH){
						Toast.makeText(mContext, R.string.invaild_password, Toast.LENGTH_SHORT).show();
						mPassword.requestFocus();
						return;
					}
					else if(mPasswordComfirm.getText().length() == 0)
					{
						Toast.makeText(mContext, R.string.repeat_input_new_password, Toast.LENGTH_SHORT).show();
						mPasswordComfirm.requestFocus();
						return;
						
					}
					else if (!mPasswordComfirm.getText().toString().equals(mPassword.getText().toString())) {
						Toast.makeText(mContext, R.string.repeat_input_new_password, Toast.LENGTH_SHORT).show();
						mPassword.clearText();
						mPasswordComfirm.clearText();
						mPassword.requestFocus();
						return;
					}
					else
					{
						InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				    	imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
						// While the request runs, the disabled button blocks another tap from
						// starting a second submission; onLoadFinished and onLoadCanceled both
						// turn it back on.
						mNextStep.setEnabled(false);

						// Any earlier task is canceled before the field is overwritten, so the
						// field references at most one submission at a time.
						if (mModPasswordTask != null) {
							mModPasswordTask.cancel();
						}
						mModPasswordTask = new ModPasswordTask(mContext, "正在提交修改信息，请稍候", new BaseAsyncTask.AsyncTaskManagerListener() {

							@Override
							public void onLoadFinished(
									Context context,
									BaseAsyncTask.ResponseData result) {
								mNextStep.setEnabled(true);
								if (result != null && result.objectData != null) {
									// Success depends only on the response code. The password
									// saved to the application is read from the field when the
									// callback runs, not when the task started.
									if (ResponseVo.UPDATE_PASSWORD_00.getCode().equals(result.objectData.getCode())) {
										// 修改成功
										// 保存至app
										((EpoApplication)getApplication()).setPassword(mPassword.getText().toString());
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
										// On success, the screen goes back right after the toast.
										goBack();
									}else{
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}else {
									Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
								}
								
							}

							@Override
							public void onLoadCanceled(Context context) {
								mNextStep.setEnabled(true);
							}
						});
						// The arguments are ordered with the current password first and the new
						// password second.
						mModPasswordTask.execute(mOrgPassword.getText().toString(),mPassword.getText().toString());
					}
				}
				
			});
			
		}
		
		/**
		 * Builds a confirmation dialog whose OK button goes back from this screen.
		 */
		private AlertDialog createAlertDialog() {
			AlertDialog dialog = new AlertDialogBuilder(mContext)
					.setMessage("您的登录密码已修改成功！")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goBack();
						}
					}).create();
			return dialog;
		}
	}
	
}
