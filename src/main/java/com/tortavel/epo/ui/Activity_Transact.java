/*
 * Shows a transaction menu as two lists of entries, where tapping an entry opens the activity
 * class stored in that entry. Two labels switch the data behind both lists: the resident label
 * loads getListData and getListDataTwo, and the industry label loads getListDataThree and
 * getListDataFour. Each label also swaps the two label backgrounds to mark which one is selected.
 * Views are looked up in onCreateView and wired in onViewCreated, so the listeners rely on that
 * order.
 */
package com.tortavel.epo.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter;
import com.tortavel.epo.adapter.QueryInfoAdapter;
import com.tortavel.epo.component.TransactList;
import com.tortavel.epo.until.Const;

public class Activity_Transact extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_Transact(), false);
		setTitle(R.string.transact);
		setLeftBtnVisibility(View.INVISIBLE);
		setNavigationBarVisibility(View.VISIBLE);
		// Passes the transact navigation button to the shared navigation bar so that this screen's
		// entry is the one selected.
		setNavigationsetSelected(findViewById(R.id.navigation_transact_btn));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu means the screen shows no option items.
		return true;
	}
	
	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}
	
	
	public static class Fragment_Transact extends BaseFragment{
		
		private ListView mListView, mListViewTwo;
		/**
		 * The adapters are kept as fields because the item-click and label listeners read items
		 * from them and replace their data later.
		 */
		QueryInfoAdapter mTransactAdapter, mTransactAdapterTwo;
		TextView residentLabel, industryLabel;
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			// The view is inflated without a parent, so the root's XML layout params are dropped;
			// they are set explicitly to fill the container.
			View v = inflater.inflate(R.layout.fragment_transact, null);
			v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			mListView = (ListView)v.findViewById(R.id.content_list);
			mListViewTwo = (ListView)v.findViewById(R.id.content_list_two);
			residentLabel = (TextView) v.findViewById(R.id.resident_customer_label);
			industryLabel = (TextView) v.findViewById(R.id.industry_customer_label);
			
			return v;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The initial data matches what the resident label loads, so the screen opens in the
			// resident state.
			mTransactAdapter = new QueryInfoAdapter(mContext, TransactList.getListData(mContext));
			mTransactAdapterTwo = new QueryInfoAdapter(mContext, TransactList.getListDataTwo(mContext));
			mListView.setAdapter(mTransactAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked position indexes the adapter directly, and mItemAction holds the
					// activity class to launch.
					Class cls = ((CustomListAdapter.CustomListData)(mTransactAdapter.getItem(position))).mItemAction;
					// Entries typed TYPE_NEED_LOGIN go through the longer startActivity overload;
					// the return stops the plain launch below from also running.
					if(((CustomListAdapter.CustomListData)(mTransactAdapter.getItem(position))).mItemType == Const.TYPE_NEED_LOGIN){
						getBaseActivity().startActivity(cls, false, true, 0L, 0, null);
						return;
					}
					getBaseActivity().startActivity(cls, false);
				}
			});
			
			mListViewTwo.setAdapter(mTransactAdapterTwo);
			// This listener mirrors the first list's listener but reads from the second adapter.
			mListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("rawtypes")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Class cls = ((CustomListAdapter.CustomListData)(mTransactAdapterTwo.getItem(position))).mItemAction;
					if(((CustomListAdapter.CustomListData)(mTransactAdapterTwo.getItem(position))).mItemType == Const.TYPE_NEED_LOGIN){
						getBaseActivity().startActivity(cls, false, true, 0L, 0, null);
						return;
					}
					getBaseActivity().startActivity(cls, false);
				}
			});
			
			// Each label resets both adapters, so switching labels always replaces the contents of
			// both lists together.
			residentLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					residentLabel.setBackgroundColor(Color.parseColor("#58BAE7"));
					industryLabel.setBackgroundColor(Color.parseColor("#78C3EB"));
					mTransactAdapter.setData(TransactList.getListData(mContext));
					mTransactAdapterTwo.setData(TransactList.getListDataTwo(mContext));
				}
			});
			industryLabel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					industryLabel.setBackgroundColor(Color.parseColor("#58BAE7"));
					residentLabel.setBackgroundColor(Color.parseColor("#78C3EB"));
					mTransactAdapter.setData(TransactList.getListDataThree(mContext));
					mTransactAdapterTwo.setData(TransactList.getListDataFour(mContext));
				}
			});
				
		}
	}
}
