/*
 * Shows payment entries fetched from the server. The activity logs an analytics event and hosts a
 * fragment whose list starts with an adapter built with null data. onViewCreated then starts
 * GetPayTask, and when the task finishes with the success code, the "electricList" part of the
 * response is parsed into PayListData objects that replace the adapter's data. Tapping an entry
 * passes it serialized under "serializable" to Activity_QueryPayHistory, and cancelling the task
 * leaves the screen.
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

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.PayListAdapter;
import com.tortavel.epo.model.ResponseVo;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetPayTask;
import com.tortavel.epo.widget.CustomListView;

import java.util.ArrayList;

public class Activity_QueryPay extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		StatService.onEvent(this, getResources().getString(R.string.mobstat_history_pay_check_btn_click), getResources().getString(R.string.mobstat_history_pay_check_btn_click), 1);

		setContentFragment(new Fragment_QueryPay(), false);

		setTitle(R.string.history_query);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_QueryPay extends BaseFragment {

		PayListAdapter mPayListAdapter;
		private CustomListView mListView;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);			

			View view = inflater.inflate(R.layout.fragment_pay, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			mListView = (CustomListView) view.findViewById(R.id.content_list);

			return view;		
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The adapter starts with null data and only gets entries when the task below
			// succeeds.
			mPayListAdapter = new PayListAdapter(mContext, null);
			mListView.setAdapter(mPayListAdapter); 
			mListView.setEmptyInfo("未绑定合同帐户，暂无数据");
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The tapped entry is one of the PayListData objects parsed from the server
					// response, and it must be Serializable to go into the bundle.
					PayListAdapter.PayListData mCustomListData = (PayListAdapter.PayListData) mPayListAdapter
							.getItem(arg2);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("serializable", mCustomListData);
					getBaseActivity().startActivity(
							Activity_QueryPayHistory.class,
							mBundle);   
				}
			});
			
			// The task is created and executed only after the adapter and listener exist, so
			// onLoadFinished always has mPayListAdapter to write into.
			new GetPayTask(mContext,"正在读取缴费信息，请稍候...",new BaseAsyncTask.AsyncTaskManagerListener() {
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					// A null result or null objectData does nothing: no toast is shown, and the
					// list keeps whatever it already holds.
					if (result != null && result.objectData != null) {
						if (result.objectData.getCode().equals(ResponseVo.ELECTRIC_00.getCode())) {
							// Turning the "electricList" value back into JSON and parsing it with
							// a TypeToken converts whatever generic form it holds into an
							// ArrayList of PayListData.
							String json = new Gson().toJson(result.objectData.getData().get("electricList"));
							ArrayList<PayListAdapter.PayListData> listData = new Gson().fromJson(json, new TypeToken<ArrayList<PayListAdapter.PayListData>>() {
							}.getType());
							mPayListAdapter.setListData(listData);
						} else {
							// Any other response code shows the server's message as a short toast
							// and leaves the list unchanged.
							Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}
				
				@Override
				public void onLoadCanceled(Context context) {
					// Cancelling the load leaves the screen through goBack instead of staying on a
					// list that was never filled.
					goBack(); 
				}

			}).execute();
		}
	}

}
