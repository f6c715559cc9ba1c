/*
 * The activity only installs the fragment and sets the title. The fragment binds the form fields
 * and shows or hides the bank section with the checkbox. On Next it runs validateInputInfo, then
 * builds the data and starts Activity_ElecTransferInputNewAccountTwo. Spinners are stored by
 * position, not label, and position 0 counts as no selection. The incoming intent must carry a
 * "data" bundle holding "serializable".
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.model.ElecTransferInputData;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;
import com.tortavel.epo.widget.CustomEditText;

/**
 * Second step of the ownership transfer: collects the new holder's name, ID and contact details,
 * and optionally a new direct-debit bank account, into an ElecTransferInputData passed on as
 * "serializabletwo" together with the old account under "serializable".
 */
public class Activity_ElecTransferInputNewAccount extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_ElecTransferInputNewAccount(), false);
		setTitle(R.string.transact3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items gives an empty options menu.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_ElecTransferInputNewAccount extends BaseFragment {
		/**
		 * Set in onCreateView and read by the listeners and validateInputInfo, so they stay null
		 * until the view exists.
		 */
		CustomEditText customerName, idcardNumber, phoneNumber, email;
		CustomEditText accountName, bankNumber, idcardManNumber;
		Spinner idcardSpinner, bankSpinner, idcardManSpinner;
		CustomCheckBox bankCheckBox;
		LinearLayout bankLayout;
		CustomButton mNextStep;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_electransferinputnewaccount, null);
			// Inflated with a null parent, so the root params are set here to fill the container.
			view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			customerName = (CustomEditText) view.findViewById(R.id.new_customername);
			idcardSpinner = (Spinner) view.findViewById(R.id.sel_id_type);
			idcardNumber = (CustomEditText) view.findViewById(R.id.new_idcardcode);
			phoneNumber = (CustomEditText) view.findViewById(R.id.new_phonenumber);
			email = (CustomEditText) view.findViewById(R.id.new_email);
			bankCheckBox = (CustomCheckBox) view.findViewById(R.id.new_bank_checkbox);
			bankLayout = (LinearLayout) view.findViewById(R.id.new_bank_layout);
			accountName = (CustomEditText) view.findViewById(R.id.new_bankusername);
			bankSpinner = (Spinner) view.findViewById(R.id.sel_bank);
			bankNumber = (CustomEditText) view.findViewById(R.id.new_bankaccount);
			idcardManSpinner = (Spinner) view.findViewById(R.id.sel_man_id_type);
			idcardManNumber = (CustomEditText) view.findViewById(R.id.new_man_idcardcode);
			mNextStep = (CustomButton) view.findViewById(R.id.next_step);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The bank account section is filled only when the new holder also changes the
			// direct-debit account.
			bankCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// GONE takes the section out of the layout, but the fields keep any text
					// already typed.
					bankLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});
			mNextStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (validateInputInfo()) {
						ElecTransferInputData inputData = new ElecTransferInputData();
						inputData.customerName = text(customerName);
						// Stores the spinner index, where 0 is the prompt entry that validation
						// rejects.
						inputData.idcardType = idcardSpinner.getSelectedItemPosition();
						inputData.idcardTypeCode = text(idcardNumber);
						inputData.phoneNumber = text(phoneNumber);
						inputData.email = text(email);
						// The checkbox state travels as the string "1" or "0".
						inputData.ischecked = bankCheckBox.isChecked() ? "1" : "0";
						// Bank fields are read whatever the checkbox state, so ischecked is what
						// tells the next step whether they apply.
						inputData.accountName = text(accountName);
						inputData.bankName = bankSpinner.getSelectedItemPosition();
						inputData.bankNumber = text(bankNumber);
						inputData.idcardManType = idcardManSpinner.getSelectedItemPosition();
						inputData.idcardManCode = text(idcardManNumber);
						Bundle bundle = new Bundle();
						// getBundleExtra("data") must not be null; the old-account object is
						// forwarded exactly as it arrived.
						bundle.putSerializable("serializable", getIntent().getBundleExtra("data").getSerializable("serializable"));
						bundle.putSerializable("serializabletwo", inputData);
						getBaseActivity().startActivity(Activity_ElecTransferInputNewAccountTwo.class, false, bundle);
					}
				}
			});
		}

		private String text(CustomEditText edit) {
			// Trimmed so input made only of spaces counts as empty in the length checks; "  张三 "
			// is stored as "张三".
			return edit.getText().toString().trim();
		}

		/**
		 * Checks the fields in order and toasts only the first failure.
		 */
		final boolean validateInputInfo() {
			boolean returnFlag = false;
			// Lengths count UTF-16 chars of the trimmed text, so a 51-character name passes the
			// first check and fails the second.
			if (text(customerName).length() <= 0) {
				showToast("请输入新户主姓名");
			} else if (text(customerName).length() > 50) {
				showToast("姓名不能超过50个字");
			} else if (idcardSpinner.getSelectedItemPosition() == 0) {
				showToast("请选择证件类型");
			} else if (text(idcardNumber).length() <= 0) {
				showToast("请输入证件号码");
			} else if (text(idcardNumber).length() > 30) {
				showToast("证件号码不能超过30位");
			} else if (!SetEBillAdapter.isMobileNO(text(phoneNumber))) {
				showToast(getResources().getString(R.string.invaild_phonenumber));
			} else if (text(email).length() > 0 && !SetEBillAdapter.isEmail(text(email))) {
				showToast(getResources().getString(R.string.invaild_emai));
			} else if (bankCheckBox.isChecked() && text(accountName).length() <= 0) {
				showToast("请输入帐户名称");
			} else if (bankCheckBox.isChecked() && bankSpinner.getSelectedItemPosition() == 0) {
				showToast("请选择开户银行");
			} else if (bankCheckBox.isChecked() && text(bankNumber).length() <= 0) {
				showToast("请输入银行帐号");
			} else if (bankCheckBox.isChecked() && idcardManSpinner.getSelectedItemPosition() == 0) {
				showToast("请选择证件类型");
			} else if (bankCheckBox.isChecked() && text(idcardManNumber).length() <= 0) {
				showToast("请输入证件号码");
			} else {
				returnFlag = true;
			}
			return returnFlag;
		}

		private void showToast(String msg) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
