/*
 * Queries the arrearage state of one contract account and shows its details, then offers the next
 * steps that fit that state. The activity reads the account from the "data" bundle extra into the
 * static accountFrom field. The fragment passes that value to GetArrearageStateTask in
 * onViewCreated. On a success code, the "arrearage" entry of the response is parsed into a
 * ContractPayBill held in data, which all three buttons read when clicked. passState and
 * delayAmount decide which buttons are visible and what status text is shown.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetArrearageStateTask;
import com.tortavel.epo.widget.CustomButton;

import java.io.Serializable;

/**
 * 能够查看缴费状态
 * */
public class Activity_ViewAccountBankState extends BaseActivity {

	/**
	 * Key of the account value inside the nested "data" bundle, not a top-level intent extra.
	 */
	public static final String EXTRA_VKNOTID = "vk_notid";
	 
	 /**
	  * Static so that the static nested fragment can read it without a reference to the activity;
	  * it holds whatever value an instance last wrote.
	  */
	 private static String accountFrom = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ViewAccountBankState(), false);
		setTitle(R.string.transact7);
		
		Bundle b = getIntent().getBundleExtra("data");
		accountFrom = b.getString(EXTRA_VKNOTID);
	}
	
	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	
	
	public static class Fragment_ViewAccountBankState extends BaseFragment{

		TextView bankStateAccount, bankStateUserName, bankStateElecAddress, bankStateBankL, bankStateBankN,
		bankStateLastNumber, bankStateLastDate, accountState;
		CustomButton mNextStep, payforButton, laterPayforButton;
		private String account;
		LinearLayout mainLayout, stateLayout;
		ContractPayBill data;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			View v = inflater.inflate(R.layout.fragment_viewaccountbankstate, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			bankStateAccount = (TextView) v.findViewById(R.id.paybill_accountnumber);
			bankStateUserName  = (TextView) v.findViewById(R.id.bankstate_username);
			bankStateElecAddress  = (TextView) v.findViewById(R.id.bankstate_elecaddress);
			bankStateBankL  = (TextView) v.findViewById(R.id.bankstate_bankl);
			bankStateBankN = (TextView) v.findViewById(R.id.bankstate_bankn);
			bankStateLastNumber = (TextView) v.findViewById(R.id.bankstate_lastelec_number);
			bankStateLastDate  = (TextView) v.findViewById(R.id.bankstate_lastelec_date);
			
			accountState  = (TextView) v.findViewById(R.id.account_state);
			
			mainLayout = (LinearLayout) v.findViewById(R.id.viewaccountbankstate_layout);
			stateLayout = (LinearLayout) v.findViewById(R.id.bank_state_layout);
			
			mNextStep = (CustomButton) v.findViewById(R.id.next_step);
			payforButton = (CustomButton) v.findViewById(R.id.bankstate_payfor_button);
			laterPayforButton  = (CustomButton) v.findViewById(R.id.bankstate_later_payfor_button);
			return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Both this button and laterPayforButton send the parsed ContractPayBill under
			// "serializable" to Activity_ChangeBankInputInfo.
			mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到填写信息页面
					Bundle b = new Bundle();
					b.putSerializable("serializable", data);
					getBaseActivity().startActivity(Activity_ChangeBankInputInfo.class, b);
				}
			});
			payforButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copies the bill into the shape the payment screen takes; lastNumber maps to
					// useElecCount and commAddr maps to elecAddr.
					BillListAdapter.BillListData pay_info = new BillListAdapter.BillListData();
					pay_info.account = data.account;
					pay_info.name = data.name;
					pay_info.useElecCount = data.lastNumber;
					pay_info.elecAddr = data.commAddr;
					pay_info.delayAmount = data.delayAmount;
					pay_info.printID = data.printID;
					// A delayAmount of "12.5" gives "1" and "0" gives "0"; a non-numeric string
					// throws NumberFormatException from Double.valueOf.
					pay_info.needPay = Double.valueOf(data.delayAmount)>0?"1":"0";
					Bundle b = new Bundle();
					b.putSerializable("serializable", pay_info);
					// Unlike the other two buttons, this one uses the overload with an extra true
					// argument.
					getBaseActivity().startActivity(Activity_PaymentBill.class,true,b);
				}
			});
			laterPayforButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到填写信息页面
					Bundle b = new Bundle();
					b.putSerializable("serializable", data);
					getBaseActivity().startActivity(Activity_ChangeBankInputInfo.class, b);
				}
			});
			
			// The message string is shown while the task runs, and the listener below receives the
			// parsed response.
			GetArrearageStateTask mAsyncTask = new GetArrearageStateTask(mContext, "正在查询当前合同帐户信息...", new BaseAsyncTask.AsyncTaskManagerListener() {
				
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					// A null result or null objectData is ignored, which leaves the main layout
					// unchanged.
					if(result != null && result.objectData != null){
						if(result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())){
							// Converting the generic map value back to JSON and parsing it with a
							// TypeToken turns it into a typed ContractPayBill.
							String contractsJson = new Gson().toJson(result.objectData.getData().get("arrearage"));
							data = new Gson().fromJson(contractsJson, new TypeToken<ContractPayBill>(){}.getType()); 
							mainLayout.setVisibility(View.VISIBLE);//获取到数据后再显示主布局界面
							bankStateAccount.setText(data.account);
							bankStateUserName.setText(data.name);
							bankStateElecAddress.setText(data.commAddr);
							bankStateBankL.setText(data.bank);
							bankStateBankN.setText(data.bankAccount);
							bankStateLastNumber.setText(data.lastNumber);
							bankStateLastDate.setText(data.lastDate);
							
							// There are three cases. passState "1" with delayAmount above 0 (for
							// example "35.2") shows pay and pay-later, and the text reads
							// "您尚有35.2元电费未结清". passState "1" with 0 or less shows only next step.
							// Any other passState hides all three buttons.
							if(data.passState.equals("1")){
								if(Double.valueOf(data.delayAmount)>0){
									stateLayout.setBackgroundColor(Color.parseColor("#FF3863"));
									payforButton.setVisibility(View.VISIBLE);
									laterPayforButton.setVisibility(View.VISIBLE);
									mNextStep.setVisibility(View.GONE);
									accountState.setText(String.format("您尚有%s元电费未结清", data.delayAmount));
								}else{
									stateLayout.setBackgroundColor(Color.parseColor("#9DC819"));
									payforButton.setVisibility(View.GONE);
									laterPayforButton.setVisibility(View.GONE);
									mNextStep.setVisibility(View.VISIBLE);
									accountState.setText("您的电费已结清");
								}
							}else{
								accountState .setText("该帐户暂时无法办理本业务");
								stateLayout.setBackgroundColor(Color.parseColor("#FF3863"));
								payforButton.setVisibility(View.GONE);
								laterPayforButton.setVisibility(View.GONE);
								mNextStep.setVisibility(View.GONE);
							}
							
						}else{
							// Any other response code shows the server's message as a toast, and
							// the main layout stays as it was.
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onLoadCanceled(Context context) {}
			});
			// The account read by the activity is the task's single argument.
			mAsyncTask.execute(accountFrom);
		}
		
	}
	
	public class OwnInfoData implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized instances compatible across rebuilds as long
		 * as the fields stay compatible.
		 */
		private static final long serialVersionUID = -6998576958388990680L;
		
		String account;
		String idCard;
		String name;
		String commAddr;
		String bank;
		String bankCustomName;
		String bankAccount;
		String lastNumber;
		String lastDate;
		String delayAmount;
		String state;
		
	}
	
}
