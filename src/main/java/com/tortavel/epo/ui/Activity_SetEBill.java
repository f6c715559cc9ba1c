/*
 * Lists the user's bound contract accounts so e-bill settings can be chosen per account. The
 * activity logs an analytics event and hosts the fragment. The fragment attaches an empty adapter,
 * then starts a GetAllCustomerInfoTask whose callback fills that adapter or shows an error.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.SetEBillAdapter;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetAllCustomerInfoTask;
import com.tortavel.epo.widget.CustomListView;

import java.util.ArrayList;

public class Activity_SetEBill extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records one occurrence of a statistics event, using the same string resource as both the
		// event id and its label.
		StatService.onEvent(this, getResources().getString(R.string.mobstat_handle_set_account), getResources().getString(R.string.mobstat_handle_set_account), 1);
		Fragment_SetEBill fragment = new Fragment_SetEBill();
		setContentFragment(fragment, false);
		setTitle(R.string.transact5);
	}
	
	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public static class Fragment_SetEBill extends BaseFragment {
		
		SetEBillAdapter mAdapter;
		private CustomListView mListView;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_setebill, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			mListView = (CustomListView) view.findViewById(R.id.content_list);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The adapter starts with no data. The list shows the empty message until the task
			// callback supplies items.
			mAdapter = new SetEBillAdapter(mContext, null);
			mListView.setAdapter(mAdapter);
			mListView.setEmptyInfo("未绑定合同帐户，暂无数据");
			GetAllCustomerInfoTask task = new GetAllCustomerInfoTask(mContext, "正在读取帐号信息，请稍候...", new BaseAsyncTask.AsyncTaskManagerListener() {

				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					if (result != null && result.objectData != null) {
						if (result.objectData.getCode().equals("00")) {
							// getData() returns an untyped value, so the customerInfoList entry is
							// turned back into JSON and parsed with a TypeToken that keeps the
							// element type SetEBillData.
							String tempData = new Gson().toJson(result.objectData.getData().get("customerInfoList"));
							ArrayList<SetEBillAdapter.SetEBillData> items = new Gson().fromJson(tempData, new TypeToken<ArrayList<SetEBillAdapter.SetEBillData>>(){}.getType());
							mAdapter.setListData(items);	
						} else {
							// Any non-"00" code leaves the list empty and shows the server's
							// message instead.
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadCanceled(Context context) {
					// Cancelling the load leaves the screen, so the user never stays on a list
					// that was never filled.
					goBack();
				}
			});
			// Started only after the adapter is attached, so the callback always has an adapter to
			// fill.
			task.execute();
		}
		
	}	
}
