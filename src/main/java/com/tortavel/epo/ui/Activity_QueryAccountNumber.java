/*
 * Looks up a customer's contract account numbers and returns the chosen one to the caller. The
 * fragment requires a customer name plus at least one optional identifier, then hides the keyboard
 * and runs GetAccountNumberTask with the typed values. The "acctList" part of the response is
 * turned into list rows. Either the list or an empty-state view is shown. Tapping a row sets
 * RESULT_OK with the account under "accountnumber" and closes the activity.
 */
package com.tortavel.epo.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.QueryAccountResultListAdapter;
import com.tortavel.epo.adapter.QueryAccountResultListAdapter.QueryAccountListData;
import com.tortavel.epo.task.BaseAsyncTask.AsyncTaskManagerListener;
import com.tortavel.epo.task.BaseAsyncTask.ResponseData;
import com.tortavel.epo.task.GetAccountNumberTask;
import com.tortavel.epo.widget.CustomButton;
import com.tortavel.epo.widget.CustomEditText;
import com.tortavel.epo.widget.ScrollListView;

import java.util.ArrayList;

/**
 * 查询合同帐号
 * 
 */
public class Activity_QueryAccountNumber extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_QueryAccountNumber(), false);
		setTitle(R.string.query_contract_title_text);
		setRightBtnVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any menu items.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	public static class Fragment_QueryAccountNumber extends BaseFragment implements View.OnClickListener {
		private TextView tips;
		TextView emptyView;
		private CustomButton queryButton;
		private CustomEditText customerName;
		private CustomEditText telNumber;
		private CustomEditText idCardNumber;
		private CustomEditText openBankAccount;
		private CustomEditText powerSupplyNumber;
		

		private LinearLayout queryResultLayout;
		ScrollListView queryResultListview;
		/**
		 * Handed to the adapter at setup; the row-click handler reads the tapped account from this
		 * list by position.
		 */
		ArrayList<QueryAccountListData> queryResultListData;
		QueryAccountResultListAdapter queryResultAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_query_account_number, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			initView(view);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
		}

		private void initView(View view) {
			tips = (TextView) view.findViewById(R.id.org_remoteinfo);
			// Html.fromHtml lets the markup inside the tips string resource show as styled text.
			tips.setText(Html.fromHtml(getResources().getString(R.string.query_account_tips)));
			emptyView = (TextView)view.findViewById(R.id.empty_view);
			queryButton = (CustomButton) view.findViewById(R.id.query);
			queryButton.setOnClickListener(this);
			customerName = (CustomEditText) view.findViewById(R.id.query_account_customer_name);
			telNumber = (CustomEditText) view.findViewById(R.id.query_account_phone_number);
			idCardNumber = (CustomEditText) view.findViewById(R.id.query_account_id_card_number);
			openBankAccount = (CustomEditText) view.findViewById(R.id.query_account_bank_account);
			powerSupplyNumber = (CustomEditText) view.findViewById(R.id.query_account_power_supply_number);
			customerName.setTextSize(11F);
			telNumber.setTextSize(11F);
			idCardNumber.setTextSize(11F);
			openBankAccount.setTextSize(11F);
			powerSupplyNumber.setTextSize(11F);
			

			queryResultLayout = (LinearLayout) view.findViewById(R.id.query_account_result_layout);
			queryResultListview = (ScrollListView) view.findViewById(R.id.query_result_listview);
			queryResultListData = new ArrayList<QueryAccountListData>();
			
			emptyView.setText(getResources().getString(R.string.query_account_nodata));
			queryResultAdapter = new QueryAccountResultListAdapter(mContext, queryResultListData);
			queryResultListview.setAdapter(queryResultAdapter);
			queryResultListview.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// The caller receives the tapped row's account in the "accountnumber" extra
					// and this screen closes at once.
					getBaseActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("accountnumber", queryResultListData.get(position).account));
					getBaseActivity().finish();
				}
			});
		}

		/**
		 * The first rule that fails shows its toast and returns false. For example, a filled name
		 * with only the phone field set passes, while a filled name with all four optional fields
		 * empty shows the second toast.
		 */
		private boolean validateInputInfo() {
			boolean ret = false;
			if (TextUtils.isEmpty(customerName.getText().toString())) {
				showToast("请输入客户名称");
			} else if (TextUtils.isEmpty(idCardNumber.getText().toString())
					&& TextUtils.isEmpty(telNumber.getText().toString())
					&& TextUtils.isEmpty(openBankAccount.getText().toString())
					&& TextUtils.isEmpty(powerSupplyNumber.getText().toString())) {
				showToast("请至少填写一个选填项");
			} else {
				ret = true;
			}

			return ret;
		}

		private void showToast(String msg) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.query:
				if (validateInputInfo()) {
					// The keyboard is hidden before the query runs so the progress message and
					// results are not covered.
					InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getBaseActivity().getCurrentFocus().getWindowToken(), 0);
					queryAccountNumer();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * The values are passed as name, ID card, bank account, power supply number, phone; this
		 * order differs from the on-screen order and has to match what the task expects.
		 */
		private void queryAccountNumer() {
			new GetAccountNumberTask(mContext, "正在查询合同帐号，请稍等...", new AsyncTaskManagerListener() {

				@Override
				public void onLoadFinished(Context context, ResponseData result) {
					if (result != null 
							&& result.objectData != null) {
						// The "acctList" value comes out of a generic data map, so it is written
						// back to JSON and parsed again into typed rows. For example, a list of
						// two key-value maps becomes two QueryAccountListData items.
						String obj = new Gson().toJson(result.objectData.getData().get("acctList"));
						ArrayList<QueryAccountListData> data = new Gson().fromJson(obj, new TypeToken<ArrayList<QueryAccountListData>>() {
						}.getType());

						queryResultAdapter.setData(data);
						// A null or empty list hides the list view and shows the "no data" text
						// instead.
						if (data != null && data.size() > 0) {
							queryResultListview.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							queryResultListview.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// With no usable response, the list keeps its previous contents and only
						// an error toast appears.
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadCanceled(Context context) {
					// Cancelling the query leaves this screen through goBack.
					goBack();
				}
			}).execute(customerName.getText().toString(),
					idCardNumber.getText().toString(),
					openBankAccount.getText().toString(),
					powerSupplyNumber.getText().toString(),
					telNumber.getText().toString());
		}
	}
}
