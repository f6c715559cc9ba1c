/*
 * Lists the user's contract accounts and lets one be picked to view its bank-account state. On
 * view creation the fragment attaches an adapter with no data, then GetContractTask loads the
 * contracts. On success the response is parsed into ContractListData, kept in list and handed to
 * the adapter. A tap on an account with accountType "0" runs CheckIsDoingBusinessTask for that
 * account and opens Activity_ViewAccountBankState only when resultCode is "03". Cancelling either
 * task leaves the screen through goBack().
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ContractListAdapter;
import com.tortavel.epo.adapter.SetBankAccountListAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.CheckIsDoingBusinessTask;
import com.tortavel.epo.task.GetContractTask;
import com.tortavel.epo.widget.CustomListView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Activity_SetBankAccount extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentFragment(new Fragment_SetBankAccountList(), false);
		setTitle(R.string.transact7);
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, so this screen shows no menu entries.
		return true;
	}

	public static class Fragment_SetBankAccountList extends BaseFragment {

		private CustomListView mListView;
		SetBankAccountListAdapter mAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View view = inflater.inflate(R.layout.fragment_setbankaccountlist, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			mListView = (CustomListView) view.findViewById(R.id.content_list);

			return view;
		}

		/**
		 * The click listener indexes this list by row position. This matches the rows because the
		 * same list object is given to the adapter.
		 */
		ArrayList<ContractListAdapter.ContractListData> list;
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The adapter starts with null data so the list is attached before the fetch returns.
			// It is filled later through setListData.
			mAdapter = new SetBankAccountListAdapter(mContext, null);
			mListView.setAdapter(mAdapter);
			// Message shown while the list is empty: the user has not yet bound a contract account
			// and must bind one before proceeding.
			mListView.setEmptyInfo("您尚未绑定合同帐户，请绑定合同帐户后再次办理。");
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final ContractListAdapter.ContractListData data = list.get(position);
					if (list != null && !data.accountType.equals("0")) {
						//仅 accountType 为 "0" 的合同帐户可办理业务
						String userdesc = mContext.getResources().getString(R.string.cannot_dobusiness);
						// The user sees the cannot_dobusiness message, and no eligibility request
						// is sent for this account.
						Toast.makeText(mContext, userdesc, Toast.LENGTH_SHORT).show();
					} else {
						//根据状态码判断是否具备办理业务的资格
						new CheckIsDoingBusinessTask(mContext, "正在查询，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {

							@Override
							public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
								// The eligibility reply counts as valid only with the
								// QUERY_CONTRACTS_00 code. resultCode and resultDesc are then read
								// from its data map.
								if (result != null && result.objectData != null && result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())) {
									String respCode = result.objectData.getData().get("resultCode").toString();
									String respDesc = result.objectData.getData().get("resultDesc").toString();
									if (respCode.equals("03")) {//可以办理业务
										Bundle bundler = new Bundle();
										// The selected account number is passed to the next screen
										// under the key "vk_notid".
										bundler.putString("vk_notid", data.account);
										getBaseActivity().startActivity(Activity_ViewAccountBankState.class, bundler);
									} else {
										// Any code other than "03" shows the server's own
										// resultDesc, so the user sees why the account is not
										// eligible.
										Toast.makeText(mContext, respDesc, Toast.LENGTH_SHORT).show();
									}
								} else {
									// A missing result or a non-success code gets the generic
									// unknow_error text.
									Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
								}						
							}

							@Override
							public void onLoadCanceled(Context context) {
								// Cancelling the eligibility check closes this whole screen, not
								// just the progress prompt.
								goBack();
							}
						}).execute(data.account);
					}
				}
			});


			// The contract fetch takes no arguments and starts as soon as the view exists.
			new GetContractTask(mContext, "正在读取合同帐户信息，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					if (result != null && result.objectData != null) {
						if (result.objectData.getCode().equals(ResponseVo.QUERY_CONTRACTS_00.getCode())) {
							// Gson has already turned "respData" into generic maps and lists, so
							// it is written back to JSON and re-read with a TypeToken to get typed
							// ContractListData objects.
							String json = new Gson().toJson(result.objectData.getData().get("respData"));
							Type type = new TypeToken<ArrayList<ContractListAdapter.ContractListData>>() {}.getType();
							list = new Gson().fromJson(json, type);
							mAdapter.setListData(list);
							mAdapter.notifyDataSetChanged();
						} else {
							// A non-success code shows the server message. A null result or null
							// objectData shows nothing and leaves the list empty.
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onLoadCanceled(Context context) {
					goBack();
				}
			}).execute();
		}

	}

}
