/*
 * Hosts a form for reporting a power cut: the activity shows one fragment, which reads a name,
 * phone, optional email and description, checks them in order and sends them with
 * SuggestionFeedBackTask. When the user is logged in, phone and email are prefilled from UserInfo.
 * When a reply arrives, its message is shown as a toast, and only a success code closes the
 * screen.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.SuggestionFeedBackTask;
import com.tortavel.epo.widget.CustomButton;

public class Activity_ReportPowerCut extends BaseActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ReportPowerCut(), false);
		setTitle(this.getResources().getString(R.string.report_powercut_title));
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_ReportPowerCut extends BaseFragment {
		

		private Handler mHandler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
				default:
					break;
				}
			}
		};
		EditText name;
		EditText phone;
		EditText email;
		EditText suggestion;
		private CustomButton cancelButton;
		private CustomButton submitButton;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflated without a parent, so the XML root's layout params are dropped; the next two
			// lines make the view fill its container explicitly.
			View view = inflater.inflate(R.layout.fragment_reportpowercut, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(lp);
			
			
			name = (EditText)view.findViewById(R.id.powercut_name);
			phone = (EditText)view.findViewById(R.id.powercut_phone);
			email = (EditText)view.findViewById(R.id.powercut_email);
			suggestion = (EditText)view.findViewById(R.id.powercut_info);
			cancelButton = (CustomButton)view.findViewById(R.id.powercut_cancle);
			submitButton = (CustomButton)view.findViewById(R.id.powercut_submit);
			
			// Gives initial focus to the cancel button instead of the first text field.
			cancelButton.requestFocus();
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// A login state of 1 prefills phone and email from the cached user, turning a null
			// value into an empty field; the name is always left for the user to type.
			if (UserInfo.mLoginState == 1) {
				phone.setText(UserInfo.mPhoneNumber == null ? "" : UserInfo.mPhoneNumber);
				email.setText(UserInfo.mEmail ==null ? "" : UserInfo.mEmail);
			}
			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in field order and stop at the first failure with a toast. Name
					// and description must be non-blank after trimming, and phone must be
					// non-empty and pass isMobileNO. Email is optional but, when typed, must pass
					// isEmail.
					if (name.getText().toString().trim().length()<=0) {
						Toast.makeText(mContext, "请输入您的称呼", Toast.LENGTH_SHORT).show();
						return;
					}
					else if(phone.getText().toString().length() <= 0){
						Toast.makeText(mContext, "请输入您的联系电话", Toast.LENGTH_SHORT).show();
						return;
					}
					else if (!SetEBillAdapter.isMobileNO(phone.getText().toString())) {
						Toast.makeText(mContext, getResources().getString(R.string.invaild_phonenumber), Toast.LENGTH_SHORT).show();
						return;
					}
					else if (email.getText().toString().length()>0 && !SetEBillAdapter.isEmail(email.getText().toString())) {
						Toast.makeText(mContext, getResources().getString(R.string.invaild_emai), Toast.LENGTH_SHORT).show();
						return;
					}
					else if (suggestion.getText().toString().trim().length()<=0) {
						Toast.makeText(mContext, "请输入停电信息", Toast.LENGTH_SHORT).show();
						return;
					}
					else{
						// Besides a please-wait message, the task gets phone, name, email and
						// description in that order, each trimmed.
						new SuggestionFeedBackTask(mContext, "正在提交，请稍后...", new BaseAsyncTask.AsyncTaskManagerListener() {
							
							@Override
							public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
								// A null result or body shows nothing. Otherwise the server
								// message is toasted, and only a code matching QUERY_CONTRACTS_00
								// calls goBack, so a failed report keeps the typed fields for
								// another try.
								if(result != null && result.objectData != null){
									if (result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())) {
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
										goBack();
									}else{
										Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
									}
								}
							}
							
							@Override
							public void onLoadCanceled(Context context) {
								
							}
						}).execute(phone.getText().toString().trim(),name.getText().toString().trim(),email.getText().toString().trim(),suggestion.getText().toString().trim());
					}
				}
			});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		}

		

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			
		}
	}
}
