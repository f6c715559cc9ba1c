/*
 * Collects the new bank account details in a form, checks them, and hands them to the photo step.
 * The activity hosts a fragment that looks up its fields in onCreateView. onViewCreated then wires
 * the next button. That button runs validateInputInfo and, only when it returns true, builds a new
 * bundle for Activity_ChangeBankInputInfoTwo. The bundle holds the customer object taken from the
 * incoming "data" bundle, the trimmed texts and the two spinner positions.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;

public class Activity_ChangeBankInputInfo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ChangeBankInputInfo(),false);
		setTitle(R.string.transact7);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}
	
	public static class Fragment_ChangeBankInputInfo extends BaseFragment{
		
		CustomEditText accountName;
		CustomEditText bankNumber;
		CustomEditText idcardNumber;
		Spinner bankSpinner;
		Spinner idcardSpinner;
		private String[] bankCodeArray;
		private String[] idcardArray;
	
		private CustomButton mNextStep;
		private TextView remoteInfo;
			
		 @Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		        super.onCreateView(inflater, container,savedInstanceState);
		        // Inflating with a null parent drops the root's layout params from the XML, so
		        // full-size params are set by hand right after.
		        View view  = inflater.inflate(R.layout.fragment_changebankinputinfo, null);
				view.setLayoutParams(new LinearLayout.LayoutParams(
	                    ViewGroup.LayoutParams.FILL_PARENT,
	                    ViewGroup.LayoutParams.FILL_PARENT));
				mNextStep=(CustomButton) view.findViewById(R.id.next_step);
				remoteInfo=(TextView) view.findViewById(R.id.org_remoteinfo);
			    accountName = (CustomEditText)view.findViewById(R.id.new_bankusername);
			    bankNumber = (CustomEditText)view.findViewById(R.id.new_bankaccount);
			    bankSpinner = (Spinner)view.findViewById(R.id.sel_bank);
			    bankCodeArray = getResources().getStringArray(R.array.sel_bank_code); 
			    idcardNumber = (CustomEditText)view.findViewById(R.id.new_idcardcode);
			    idcardSpinner = (Spinner)view.findViewById(R.id.sel_id_type);
			    idcardArray = getResources().getStringArray(R.array.sel_id_type_code);
		        return view;
		    }

			@Override
			public void onViewCreated(View view, Bundle savedInstanceState) {
				super.onViewCreated(view, savedInstanceState);
				// The listener is attached here because the button field is only assigned once
				// onCreateView has run.
				mNextStep.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(validateInputInfo()){
							// The next screen reads these same keys from its "data" bundle. Bank
							// and ID type travel as spinner positions rather than codes, so
							// picking the third entry sends 2.
							Bundle bundle=new Bundle();
							//客户信息
							bundle.putSerializable("serializable", getIntent().getBundleExtra("data").getSerializable("serializable"));
							//开户银行信息
							bundle.putString("accountname", accountName.getText().toString().trim());
							bundle.putInt("bankcode", bankSpinner.getSelectedItemPosition());
							bundle.putString("banknumber", bankNumber.getText().toString().trim());
							bundle.putInt("idcardtype", idcardSpinner.getSelectedItemPosition());
							bundle.putString("idcardnumber", idcardNumber.getText().toString().trim());
							getBaseActivity().startActivity(Activity_ChangeBankInputInfoTwo.class, bundle);
							
						}
					}
					
				});
				
			}
			
			/**
			 * The checks run in a fixed order and stop at the first failure, so only one toast
			 * shows. Texts are trimmed before measuring, so "  abc " counts as 3. A spinner at
			 * position 0 counts as nothing chosen. Example: a 31-character name passes the empty
			 * check, fails the 30 limit and returns false.
			 */
			final boolean validateInputInfo(){
				boolean returnFlag = false;
				if (accountName.getText().toString().trim().length() <= 0) {
					showToast("请输入帐户名称");
				}else if (accountName.getText().toString().trim().length() > 30) {
					showToast("帐户名称不能超过30个字");
				}else if(bankSpinner.getSelectedItemPosition() == 0){
					showToast("请选择开户银行");
				}else if(bankNumber.getText().toString().trim().length() <= 0){
					showToast("请输入银行帐号");
				}else if(bankNumber.getText().toString().trim().length() > 25){
					showToast("银行帐号不能超过25位");
				}
				else if(idcardSpinner.getSelectedItemPosition() == 0){
					showToast("请选择证件类型");
				}else if(idcardNumber.getText().toString().trim().length() <= 0){
					showToast("请输入证件号码");
				}else if(idcardNumber.getText().toString().trim().length() > 30){
					showToast("证件号码不能超过30位");
				}
				else {
					returnFlag = true;
				}
				return returnFlag;
			}
			
			private void showToast(String msg){
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		 
	}

	@Override
	public String getCurrentClassName() {
		// Returns the runtime class name, which for this activity is
		// "com.tortavel.epo.ui.Activity_ChangeBankInputInfo".
		return this.getClass().getName();
	}
}
