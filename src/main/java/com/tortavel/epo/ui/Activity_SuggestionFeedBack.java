/*
 * Collects a feedback form and submits it. The fragment prefills phone and email from UserInfo
 * when mLoginState is 1. On submit it checks the fields in a fixed order and, once all pass, runs
 * SuggestionFeedBackTask with the trimmed values. A response whose code equals QUERY_CONTRACTS_00
 * shows the server message and goes back, while any other code only shows the message. Cancel
 * simply returns to the previous screen.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.SuggestionFeedBackTask;
import com.tortavel.epo.widget.CustomButton;

public class Activity_SuggestionFeedBack extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//百度统计
		StatService.onEvent(this, getResources().getString(R.string.mobstat_feed_back), getResources().getString(R.string.mobstat_feed_back), 1);
		//设置Fragment
		setContentFragment(new Fragment_SuggestionFeedBack(),false);
		setTitle(getResources().getString(R.string.more4));
	}


	public static class Fragment_SuggestionFeedBack extends BaseFragment{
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
			View rootView = inflater.inflate(R.layout.fragment_suggestionfeedback,null);
			rootView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			//绑定UI对象
			name=(EditText)rootView.findViewById(R.id.suggestion_name);
			phone=(EditText)rootView.findViewById(R.id.suggestion_phone);
			email=(EditText)rootView.findViewById(R.id.suggestion_email);
			suggestion=(EditText)rootView.findViewById(R.id.suggestion_suggestion);
			cancelButton=(CustomButton)rootView.findViewById(R.id.suggestion_cancel);
			submitButton=(CustomButton)rootView.findViewById(R.id.suggestion_submit);

			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			//对UI对象赋值
			if(UserInfo.mLoginState==1){
				phone.setText((UserInfo.mPhoneNumber==null)?"":UserInfo.mPhoneNumber);
				email.setText((UserInfo.mEmail==null)?"":UserInfo.mEmail);
			}


			submitButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Checks run in order and only the first failure shows a toast.
					if(name.getText().toString().trim().length()<=0){
						Toast.makeText(mContext, "请输入您的称呼" , Toast.LENGTH_SHORT).show();
					}else if(phone.getText().toString().length()<=0){
						Toast.makeText(mContext, "请输入您的联系电话" , Toast.LENGTH_SHORT).show();
					}else if(!SetEBillAdapter.isMobileNO(phone.getText().toString())){
						Toast.makeText(mContext, getResources().getString(R.string.invaild_phonenumber) , Toast.LENGTH_SHORT).show();
					}else if(email.getText().toString().length()>0 && !SetEBillAdapter.isEmail(email.getText().toString())){
						Toast.makeText(mContext, getResources().getString(R.string.invaild_emai) , Toast.LENGTH_SHORT).show();
					}else if(suggestion.getText().toString().trim().length()<=0){
						Toast.makeText(mContext, "请输入您的反馈意见" , Toast.LENGTH_SHORT).show();
					}else{
						//发送请求
						new SuggestionFeedBackTask(
								mContext, "正在提交，请稍后...", new BaseAsyncTask.AsyncTaskManagerListener() {
									// Execute receives phone, name, email and suggestion in that
									// order, all trimmed, and the task reads its arguments in that
									// order.
									@Override
									public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
										// A null result or null objectData shows nothing and
										// leaves the form open for another try.
										if(result!=null&&result.objectData!=null){
											// Both branches show the server's message, but only
											// the success code closes the screen, so a rejected
											// submission keeps the user's input.
											if(result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())){
												Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
												goBack();
											}else{
												Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
											}
										}
									}

									// A cancelled task shows nothing and leaves the form as it
									// was.
									@Override
									public void onLoadCanceled(Context context) {

									}
								}).execute(
										phone.getText().toString().trim(),
										name.getText().toString().trim(),
										email.getText().toString().trim(),
										suggestion.getText().toString().trim()
										);
					}
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//返回上一界面
					goBack();
				}
			});
		}
	}

	/**
	 * Returns the runtime class name, so a subclass would report its own name.
	 */
	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}
}
