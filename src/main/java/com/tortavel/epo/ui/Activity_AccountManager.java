/*
 * Shows the logged-in user's account details from the static UserInfo fields and a list of bound
 * contract accounts. The activity hosts the nested fragment under a tag and marks the account
 * navigation button as selected. The fragment binds its views in onCreateView, attaches the
 * adapter and click handlers in onViewCreated, and in onResume refreshes the text fields and
 * starts GetContractTask. The task's callback fills the adapter and shows or hides the contract
 * section. The actions that edit the account or bind a contract are blocked for contract-account
 * logins, identified by the LOGIN_04 or LOGIN_05 codes.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BindAccountAdapter;
import com.tortavel.epo.adapter.ContractListAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetContractTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.ScrollListView;

import java.util.ArrayList;

public class Activity_AccountManager extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentFragment(new Fragment_AccountManager(), false, "Fragment_AccountManager");
		setTitle(R.string.account_manager);
		// The navigation bar is shown and the left button hidden, so the user moves away through
		// navigation rather than going back.
		setNavigationBarVisibility(View.VISIBLE);
		setLeftBtnVisibility(View.INVISIBLE);
		setNavigationsetSelected(findViewById(R.id.navigation_account_btn));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so this activity contributes no options menu entries.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}
	
	
	/**
	 * Fields are bound in onCreateView and used in the later lifecycle calls. onViewCreated runs
	 * before onResume, so the adapter exists before updateAccountData writes into it.
	 */
	public static class Fragment_AccountManager extends BaseFragment{
		private TextView mAccount;
		private TextView mPhoneNumber;
		private TextView mPhoneNumberValidate;
		private TextView mEmail;
		private TextView mEmailValidate;
		private TextView mPassword;
		private LinearLayout mModPhoneNumber;
		private LinearLayout mModEmail;
		private LinearLayout mModPassword;
		private CustomButton mBind;
		
		BindAccountAdapter mContractListAdapter;
		ScrollListView mScrollListView;
		
		View acc_bindedaccount;
		View acc_split;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_accountmanager, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			mAccount = (TextView) view.findViewById(R.id.useraccount);
			
			mPhoneNumber = (TextView) view.findViewById(R.id.phone_value);
			mPhoneNumberValidate = (TextView) view.findViewById(R.id.phone_validate);
			mEmail = (TextView) view.findViewById(R.id.email_value);
			mEmailValidate = (TextView) view.findViewById(R.id.email_validate);
			mPassword = (TextView) view.findViewById(R.id.password_value);
			mModPhoneNumber = (LinearLayout) view.findViewById(R.id.modify_account_phone_layout);
			mModEmail = (LinearLayout) view.findViewById(R.id.modify_account_email_layout);
			mModPassword = (LinearLayout) view.findViewById(R.id.modify_account_password_layout);
			mBind = (CustomButton) view.findViewById(R.id.bind_contract);
			mScrollListView=(ScrollListView) view.findViewById(R.id.contract_list);
			acc_bindedaccount=view.findViewById(R.id.acc_bindedaccount);
			acc_split=view.findViewById(R.id.acc_split);
			
			return view;
		}
		
		/**
		 * Builds a mask of the given length, for example 6 gives "******" and 0 gives an empty
		 * string.
		 */
		private String getPasswordString(int length){
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				sb.append('*');
			}
			return sb.toString();
		}
		
		/**
		 * Runs every time the screen returns, so edits made in the modify screens show up here.
		 */
		@Override
		public void onResume() {
			super.onResume();
			mPhoneNumber.setText(UserInfo.mPhoneNumber);
			if (UserInfo.mIsNumberCheck) {
				mPhoneNumberValidate.setText("(验证通过)");
				mPhoneNumberValidate.setTextColor(getResources().getColor(R.color.validate_color));
			}else{
				mPhoneNumberValidate.setText("(未验证)");
				mPhoneNumberValidate.setTextColor(getResources().getColor(R.color.invalidate_color));
			}
			
			// Placed after the verified check so that an empty number replaces its label with
			// "(not bound)" whatever the check flag says.
			if(UserInfo.mPhoneNumber.length()<=0 ){
				mPhoneNumberValidate.setText("(未绑定)");
				mPhoneNumberValidate.setTextColor(getResources().getColor(R.color.invalidate_color));
			}
			
			mEmail.setText(UserInfo.mEmail);
			if (UserInfo.mIsEmailCheck) {
				mEmailValidate.setText("(验证通过)");
				mEmailValidate.setTextColor(getResources().getColor(R.color.validate_color));
			}else{
				mEmailValidate.setText("(未验证)");
				mEmailValidate.setTextColor(getResources().getColor(R.color.invalidate_color));
			}
			if(UserInfo.mEmail.length()<=0 ){
				mEmailValidate.setText("(未绑定)");
				mEmailValidate.setTextColor(getResources().getColor(R.color.invalidate_color));
			}
			
			// The password is masked only when the user name is not blank. The mask copies the
			// stored password's length, not its characters.
			if(UserInfo.mUserName.trim().length()<=0){
				mPassword.setText("");
			}else{
				mPassword.setText(getPasswordString(UserInfo.mPassword.length()));
			}
			// The contract list is reloaded from the server on every resume.
			updateAccountData();
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mAccount.setText(UserInfo.mUserName);
			
			mContractListAdapter = new BindAccountAdapter(mContext, null);
			mScrollListView.setAdapter(mContractListAdapter);
			
			mBind.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Contract-account logins (LOGIN_05 or LOGIN_04) get a toast instead of
					// opening the bind screen; the other three handlers apply the same rule.
					if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode()) || UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
						Toast.makeText(mContext, "合同帐户登录不能绑定新的合同帐户", Toast.LENGTH_SHORT).show();
					}else{
						getBaseActivity().startActivity(Activity_BindContract.class);
					}
					
				}
			});
			mModPhoneNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode()) || UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
						Toast.makeText(mContext, "合同帐户登录不能修改手机号码", Toast.LENGTH_SHORT).show();
					}else{
						getBaseActivity().startActivity(Activity_ModPhoneNumber.class);
					}
				}
			});
			mModPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode()) || UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
						Toast.makeText(mContext, "合同帐户登录不能修改密码", Toast.LENGTH_SHORT).show();
					}else{
						getBaseActivity().startActivity(Activity_ModPassword.class);
					}
				}
			});
			mModEmail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode()) || UserInfo.code.equals(ResponseVo.LOGIN_04.getCode())) {
						Toast.makeText(mContext, "合同帐户登录不能修改邮箱", Toast.LENGTH_SHORT).show();
					}else{
						getBaseActivity().startActivity(Activity_ModEmailNumber.class);
					}
				}
			});
			mScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle data = new Bundle();
					// The clicked row's ContractListData is passed under the key "serializable" to
					// the contract manager screen.
					data.putSerializable("serializable", (ContractListAdapter.ContractListData) parent.getItemAtPosition(position));
					getBaseActivity().startActivity(Activity_ContractManager.class, data);
				}
			});
		}
		
		/**
		 * The task shows the given progress message while it loads; the listener handles both
		 * finish and cancel.
		 */
		private void updateAccountData(){
			(new GetContractTask(mContext, "正在读取合同帐户信息，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {
				
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					if(result!=null&&result.objectData!=null){
						if(result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())){
							// Round-tripping respData through Gson turns whatever object the
							// response map holds into a typed list of ContractListData.
							String json=new Gson().toJson((result.objectData.getData().get("respData"))); 
							ArrayList<ContractListAdapter.ContractListData> result2=new Gson().fromJson(json, new TypeToken<ArrayList<ContractListAdapter.ContractListData>>(){}.getType());
							mContractListAdapter.setListData(result2);
						}else{
							// Any other response code shows the server's message and leaves the
							// adapter's earlier data in place.
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
						// Visibility is decided after either branch. The header, the divider and
						// the list are hidden or shown together, depending on whether the adapter
						// is empty.
						if(mContractListAdapter.isEmpty()){
							acc_bindedaccount.setVisibility(View.GONE);
							acc_split.setVisibility(View.GONE);
							mScrollListView.setVisibility(View.GONE);
						}else{
							acc_bindedaccount.setVisibility(View.VISIBLE);
							acc_split.setVisibility(View.VISIBLE);
							mScrollListView.setVisibility(View.VISIBLE);
						}
					}
				}
				
				@Override
				public void onLoadCanceled(Context context) {
					// Cancelling the load leaves this screen through goBack.
					goBack();
				}
			}) ).execute();
		}
	}

}
