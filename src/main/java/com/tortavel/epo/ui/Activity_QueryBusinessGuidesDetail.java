/*
 * Shows an introduction page for one of four business transactions, chosen by the integer
 * mItemType of a CustomListData passed serialized under "serializable" in the intent's "data"
 * bundle. The activity sets the title from that type and hosts the nested fragment, which reads
 * the same extra again to inflate a matching layout, bind its preview links and pick the next
 * screen. The next-step button stays disabled until the agreement checkbox is ticked. A click is
 * refused with a toast when UserInfo.code matches either of two login response codes. Preview
 * links open agreement pages in Activity_WebView, passing a "uri" and a "title" extra.
 */
package com.tortavel.epo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomCheckBox;

public class Activity_QueryBusinessGuidesDetail extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is given no arguments because it reads the type from the hosting intent
		// itself.
		setContentFragment(new Fragment_QueryBusinessGuidesDetail(), false);

		// Precondition: the launching intent must carry a "data" bundle holding a CustomListData
		// under "serializable". Without it, args or customListData is null and onCreate throws a
		// NullPointerException.
		Bundle args = getIntent().getBundleExtra("data");
		CustomListData customListData = (CustomListData) args
				.getSerializable("serializable");
		// Because default sits above case 0, any type other than 100, 1 or 101 falls through to
		// case 0; for example, type 5 gets the transact2 title. The two switches in the fragment
		// use the same mapping, so all three must be changed together.
		switch (customListData.mItemType) {
		default:
		case 0:
			setTitle(R.string.transact2);
			break;
		case 100:
			setTitle(R.string.transact3);
			break;
		case 1:
			setTitle(R.string.transact7);
			break;
		case 101:
			setTitle(R.string.transact4);
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items means this screen puts no entries of its own into
		// the options menu.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		// getClass() gives the runtime class, so a subclass would report its own name rather than
		// this one.
		return this.getClass().getName();
	}

	public static class Fragment_QueryBusinessGuidesDetail extends
			BaseFragment {
		/**
		 * The agreement checkbox, looked up under an id that depends on the layout; its checked
		 * state is the only thing that enables mNextStep.
		 */
		private CustomCheckBox mCheckBox;
		CustomButton mNextStep;
		/**
		 * All four layouts are searched with the same preview ids; a layout lacking one leaves
		 * that field null. For types 101 and 1, preview3 is looked up but gets no listener.
		 */
		private TextView preview1;
		private TextView preview2;
		private TextView preview3;
		private TextView preview4;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			// Every branch, including default, assigns v, so the layout-params call below never
			// sees null.
			View v = null;
			Bundle args = getIntent().getBundleExtra("data");
			CustomListData customListData = (CustomListData) args
					.getSerializable("serializable");
			switch (customListData.mItemType) {
			default:
			case 0:
				// Inflating with a null parent drops the root's XML layout params, which is why
				// MATCH_PARENT params are set explicitly after the switch.
				v = inflater.inflate(R.layout.fragment_newsetupintroduce, null);
				mCheckBox = (CustomCheckBox) v
						.findViewById(R.id.newsetup_introduce_agreement);
				break;
			case 101:
				// Only the close-account layout uses its own checkbox id; the other three layouts
				// share the newsetup id.
				v = inflater.inflate(R.layout.fragment_closeaccountintroduce, null);
				mCheckBox = (CustomCheckBox) v
						.findViewById(R.id.closeaccount_introduce_agreement);
				break;
			case 1:
				v = inflater.inflate(R.layout.fragment_changebankintroduce, null);
				mCheckBox = (CustomCheckBox) v
						.findViewById(R.id.newsetup_introduce_agreement);
				break;
			case 100:
				v = inflater.inflate(R.layout.fragment_electransferintroduce, null);
				mCheckBox = (CustomCheckBox) v
						.findViewById(R.id.newsetup_introduce_agreement);
				break;
			}
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			preview1 = (TextView) v.findViewById(R.id.previewinput1);
			preview2 = (TextView) v.findViewById(R.id.previewinput2);
			preview3 = (TextView) v.findViewById(R.id.previewinput3);
			preview4 = (TextView) v.findViewById(R.id.pow_rule_preview);
			// Fields are filled here and used in onViewCreated, which the fragment lifecycle runs
			// after this method returns.
			mNextStep = (CustomButton) v.findViewById(R.id.next_step);
			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Rereads the same intent extra as onCreateView so both methods pick the same branch
			// for a given type.
			Bundle args = getIntent().getBundleExtra("data");
			CustomListData customListData = (CustomListData) args
					.getSerializable("serializable");
			// The box is cleared before the listener is attached, so this call fires no callback.
			// The button is therefore disabled explicitly on the next line.
			mCheckBox.setChecked(false);
			mNextStep.setEnabled(false);
			mCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Keeps the button's enabled state equal to the checkbox, so unticking
							// it disables the button again.
							mNextStep.setEnabled(isChecked);
						}
					});
			// Same default-to-case-0 fall-through as in onCreateView; each branch differs only in
			// the next activity and the preview links it wires.
			switch (customListData.mItemType) {
			default:
			case 0:
				mNextStep.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// UserInfo.code is read on each click and must be non-null. If it equals
						// either login code, a toast says business cannot be handled under a
						// contract-account login; otherwise the new-setup input screen opens.
						if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode())
								|| UserInfo.code.equals(ResponseVo.LOGIN_04
										.getCode())) {
							Toast.makeText(getBaseActivity(),
									"由于使用合同帐户登录，不能办理业务。",
									Toast.LENGTH_SHORT).show();
						} else {
							getBaseActivity().startActivity(
									Activity_NewSetupInputInfo.class, false,
									true, 0, 0, null);
						}
					}
				});
				// Each preview click builds a fresh intent for Activity_WebView carrying the page
				// to load and a title taken from string resources.
				preview1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtDiYaJuMingKeHuYongDianBaoZhuangDengJiBiao.htm");
						it.putExtra("title", getResources().getString(R.string.lowpow_checkin));
						getBaseActivity().startActivity(it);
					}
				});
				preview2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm");
						it.putExtra("title", getResources().getString(R.string.entrust_cutpayment));
						getBaseActivity().startActivity(it);
					}
				});
				preview3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtDiYaKeHuXianChangChaKanQingKuangBiao.htm");
						it.putExtra("title", getResources().getString(R.string.lowpow_survey));
						getBaseActivity().startActivity(it);
					}
				 });
				// preview4 opens the same rules page with the pow_rule title in all four branches.
				preview4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
						it.putExtra("title", getResources().getString(R.string.pow_rule));
						getBaseActivity().startActivity(it);
					}
				 });
				break;
			case 101:
				// Same login-code guard as case 0, but a permitted click opens the close-account
				// list.
				mNextStep.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode())
								|| UserInfo.code.equals(ResponseVo.LOGIN_04
										.getCode())) {
							Toast.makeText(getBaseActivity(),
									"由于使用合同帐户登录，不能办理业务。", Toast.LENGTH_SHORT)
									.show();
						} else {
							getBaseActivity().startActivity(
									Activity_CloseAccountList.class, false,
									true, 0, 0, null);
						}
					}
				});
				// For type 101, only preview1, preview2 and preview4 are wired.
				preview1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtJianRongDengjibiao.htm");
						it.putExtra("title", getResources().getString(R.string.closeaccount_signfile_first));
						getBaseActivity().startActivity(it);
					}
				 });
				preview2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtBianGengYeWuGongZuoDan.htm");
						it.putExtra("title", getResources().getString(R.string.closeaccount_signfile_two));
						getBaseActivity().startActivity(it);
					}
				 });
				preview4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
						it.putExtra("title", getResources().getString(R.string.pow_rule));
						getBaseActivity().startActivity(it);
					}
				 });
				 break;
			case 1:
				// A permitted click opens the bank-account setup screen.
				mNextStep.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode())
								|| UserInfo.code.equals(ResponseVo.LOGIN_04
										.getCode())) {
							Toast.makeText(getBaseActivity(),
									"由于使用合同帐户登录，不能办理业务。",
									Toast.LENGTH_SHORT).show();
						} else {
							getBaseActivity().startActivity(
									Activity_SetBankAccount.class, false,
									true, 0, 0, null);
						}
					}
				});
				// For type 1, preview1 shows the entrust-payment agreement that preview2 shows for
				// type 0, and only preview1 and preview4 are wired.
				preview1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm");
						it.putExtra("title", getResources().getString(R.string.entrust_cutpayment));
						getBaseActivity().startActivity(it);
					}
				 });
				preview4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
						it.putExtra("title", getResources().getString(R.string.pow_rule));
						getBaseActivity().startActivity(it);
					}
				 });
				break;
			case 100:
				// A permitted click opens the electricity ownership-transfer screen.
				mNextStep.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (UserInfo.code.equals(ResponseVo.LOGIN_05.getCode())
								|| UserInfo.code.equals(ResponseVo.LOGIN_04
										.getCode())) {
							Toast.makeText(getBaseActivity(),
									"由于使用合同帐户登录，不能办理业务。",
									Toast.LENGTH_SHORT).show();
						} else {
							getBaseActivity().startActivity(
									Activity_ElecTransferOwnership.class,
									false, true, 0, 0, null);
						}
					}
				});
				preview1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtDiYaJuMingKeHuYongDianBaoZhuangDengJiBiao.htm");
						it.putExtra("title", getResources().getString(R.string.lowpow_checkin));
						getBaseActivity().startActivity(it);
					}
				 });
				preview2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtWeiTuoDaiKouHeTongShu.htm");
						it.putExtra("title", getResources().getString(R.string.entrust_cutpayment));
						getBaseActivity().startActivity(it);
					}
				 });
				// Unlike type 0, preview3 here opens the contract page titled pow_contract rather
				// than the survey page.
				preview3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtGongYongDianHeTong.htm");
						it.putExtra("title", getResources().getString(R.string.pow_contract));
						getBaseActivity().startActivity(it);
					}
				 });
				preview4.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(mContext,
								Activity_WebView.class);
						it.putExtra(
								"uri",
								"https://203.0.113.20:8090/epo/html/agree/TxtGongDianYingYeGuiZe.htm");
						it.putExtra("title", getResources().getString(R.string.pow_rule));
						getBaseActivity().startActivity(it);
					}
				 });
				break;
			}
		};
	};
}
