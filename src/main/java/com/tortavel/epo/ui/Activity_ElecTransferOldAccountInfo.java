/*
 * Shows the old contract account's details in an electricity transfer flow and decides whether the
 * user may continue. The fragment reads a serialized ContractPayBill from the intent's data
 * bundle, masks the address and fills the text views. It then uses passState and delayAmount to
 * pick one of three states: blocked, arrears owed, or settled. From the settled state, the
 * next-step button forwards the same bill to the new-account input screen. From the arrears state,
 * the pay button converts the bill to a bill-list entry and opens the payment screen.
 */
package com.tortavel.epo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.BillListAdapter;
import com.tortavel.epo.model.ContractPayBill;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;

public class Activity_ElecTransferOldAccountInfo extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ElecTransferOldAccountInfo(),false);
		setTitle(R.string.transact3);
	}

    @Override
    public String getCurrentClassName() {
        return this.getClass().getName();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static class Fragment_ElecTransferOldAccountInfo extends BaseFragment{
		private TextView contractaccount,
						customename,
						bankn,
						bankl,
						elecAddress,
						lastNumber,
						lastDate,
						lastamount,
						lastamountdate,
						amountstate,
						contractinfo,
						resultState;
		private LinearLayout stateLayout;
		private CustomCheckBox checkBox;
		private ImageView oldStateImg;
		CustomButton mNextStep;
		private CustomButton payforButton;
		//用户账户
		private String account;

		/**
		 * Bill for the old account, set in onViewCreated and read by both click listeners, which
		 * therefore rely on it being assigned before any click.
		 */
		ContractPayBill data;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflated with a null parent, so the root's layout attributes are lost; the next line
			// restores match-parent params.
			View view = inflater.inflate(R.layout.fragment_electransferoldaccountinfo, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			contractaccount = (TextView) view.findViewById(R.id.electransfer_contractaccount);
			customename = (TextView) view.findViewById(R.id.electransfer_old_customename);
			elecAddress = (TextView) view.findViewById(R.id.electransfer_old_elecaddress);
			lastNumber = (TextView) view.findViewById(R.id.electransfer_old_lastnumber);
			lastDate = (TextView) view.findViewById(R.id.electransfer_old_lastdate);
			resultState = (TextView) view.findViewById(R.id.electransfer_old_result);
			oldStateImg = (ImageView) view.findViewById(R.id.electransfer_old_result_img);
			stateLayout = (LinearLayout) view.findViewById(R.id.bank_state_layout);
			checkBox = (CustomCheckBox) view.findViewById(R.id.electransferownership_agreement);
			mNextStep = (CustomButton) view.findViewById(R.id.electransfer_next_step);
			payforButton = (CustomButton) view.findViewById(R.id.electransfer_pay_before_change);
			// Requires the launching intent to carry a bundle extra named data; when it is absent,
			// getBundleExtra returns null and this line throws.
			account = getIntent().getBundleExtra("data").getString("accountnumber");
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						mNextStep.setEnabled(true);
					}else {
						mNextStep.setEnabled(false);
					}
				}
			});

			// Reads the same data bundle; the serializable entry must be a ContractPayBill with
			// non-null commAddr, bankAccount, passState and delayAmount, since each is
			// dereferenced below.
			data  = (ContractPayBill) getIntent().getBundleExtra("data").getSerializable("serializable");

			//地址只显示末两位
			String showAddress = data.commAddr;
			// Addresses of five or more characters become four asterisks plus the last two
			// characters, e.g. a seven-character address ending in 12 shows as ****12; addresses
			// of four or fewer characters are shown unchanged.
			if (showAddress.length()>4) {
				showAddress = "****"+showAddress.substring(showAddress.length()-2,showAddress.length());
			}
			//银行账号打码（结果未显示）
			String showbankaccount = data.bankAccount.replaceAll(" ", "");
			if (showbankaccount.length()>4) {
				if (showbankaccount.length()<8) {
					showbankaccount = showbankaccount.substring(0,showbankaccount.length()-4)+"****".substring(0,showbankaccount.length()-4);
				}else {
					showbankaccount = showbankaccount.substring(0, 4)+"****"+showbankaccount.substring(8,showbankaccount.length());
				}
			}
			contractaccount.setText(data.account);
			customename.setText(data.name);
			elecAddress.setText(showAddress);
			lastNumber.setText(data.lastNumber);
			lastDate.setText(data.lastDate);
			resultState.setText(data.state);
			// Uses an exact equals on passState, so any other value, such as 0 or an empty string,
			// falls to the blocked branch.
			if (data.passState.equals("1")) {
				// delayAmount is parsed as a double and must be numeric. A positive amount such as
				// 35.2 gives the red arrears state with the pay button, while 0 or a negative
				// value counts as settled.
				if (Double.valueOf(data.delayAmount)>0) {
					stateLayout.setBackgroundColor(Color.parseColor("#FF3863"));
					payforButton.setVisibility(View.VISIBLE);
					mNextStep.setVisibility(View.GONE);
					checkBox.setVisibility(View.VISIBLE);
					oldStateImg.setBackgroundResource(R.drawable.transfer_account_state_two);
					// Replaces the server state text set above with a message that embeds the raw
					// delayAmount string.
					resultState.setText(String.format("您尚有%s元电费未结清",data.delayAmount));
				}else {
					// In the settled branch, the checkbox and image keep whatever visibility and
					// drawable the layout gives them.
					stateLayout.setBackgroundColor(Color.parseColor("#9DC819"));
					payforButton.setVisibility(View.GONE);
					mNextStep.setVisibility(View.VISIBLE);
					resultState.setText("您的电费已结清");
				}
			}else {
				// The blocked branch hides every action, leaving only the status message, the red
				// banner and the first-state image.
				resultState.setText("该帐户暂时无法办理本业务");
				stateLayout.setBackgroundColor(Color.parseColor("#FF3863"));
				payforButton.setVisibility(View.GONE);
				mNextStep.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				oldStateImg.setBackgroundResource(R.drawable.transfer_account_state_one);
			}

			mNextStep.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Forwards the unchanged bill under the same serializable key this screen read
					// it from.
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializable", data);
					getBaseActivity().startActivity(Activity_ElecTransferInputNewAccount.class,false,bundle);
				}
			});


			payforButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Copies what the payment screen needs from the bill, mapping lastNumber to
					// useElecCount and the unmasked commAddr to elecAddr.
					BillListAdapter.BillListData pay_info = new BillListAdapter.BillListData();
					pay_info.account = data.account;
					pay_info.name = data.name;
					pay_info.useElecCount = data.lastNumber;
					pay_info.elecAddr = data.commAddr;
					pay_info.delayAmount = data.delayAmount;
					pay_info.printID = data.printID;
					// needPay is 1 for any positive delayAmount and 0 otherwise, e.g. 35.2 gives 1
					// and 0 gives 0; this parses the string again, so it needs the same numeric
					// format.
					pay_info.needPay = Double.valueOf(data.delayAmount) > 0 ? "1":"0";

					Bundle bundle = new Bundle();
					bundle.putSerializable("serializable", pay_info);
					// Unlike the next-step call, this passes true as the second argument to the
					// base activity's startActivity.
					getBaseActivity().startActivity(Activity_PaymentBill.class,true,bundle);
				}
			});
		}
	}
	
	
}
