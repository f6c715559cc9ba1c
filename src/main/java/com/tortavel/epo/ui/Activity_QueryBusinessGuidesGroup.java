/*
 * Shows one business-guide group, passed in as a serialized QueryBusinessGuidesListData, as a
 * heading text above two tappable lists. The activity only hosts the fragment. Its onCreateView
 * finds the two ScrollListViews and the message TextView, and its onViewCreated splits the group's
 * mItemList by mItemType into those lists. Tapping an entry in either list opens
 * Activity_QueryBusinessGuidesDetail with that entry as its serializable extra.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;
import com.tortavel.epo.adapter.QueryBusinessGuidesListAdapter.QueryBusinessGuidesListData;
import com.tortavel.epo.adapter.QueryInfoAdapter;
import com.tortavel.epo.widget.ScrollListView;

import java.util.ArrayList;

public class Activity_QueryBusinessGuidesGroup extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentFragment(new Fragment_QueryBusinessGuidesGroup(), false);
		this.setTitle(R.string.businessguides);

	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Does not call the superclass and adds no items, so the options menu is empty.
		return true;
	}

	public static class Fragment_QueryBusinessGuidesGroup extends BaseFragment{

		/**
		 * 上面的ListView
		 */
		private ScrollListView mListView;
		
		/**
		 * 初始化用户列表的适配器
		 */
		QueryInfoAdapter mBusinessGuidesGroupAdapter;
		/**
		 * Entries whose mItemType is below 100, shown in the upper list.
		 */
		private ArrayList<CustomListData> listDataOne;
		
		/**
		 * 下面的ListView
		 */
		private ScrollListView mListViewTwo;
		
		/**
		 * 初始化用户列表的适配器
		 */
		QueryInfoAdapter mBusinessGuidesGroupAdapterTwo;
		/**
		 * Entries whose mItemType is 100 or more, shown in the lower list.
		 */
		private ArrayList<CustomListData> listDataTwo;
		
		/**
		 * 文字信息
		 */
		private TextView mTitleMsg;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			
			View view = inflater.inflate(R.layout.fragment_businessguidesgroup, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			//上面的ListView
			mListView = (ScrollListView) view.findViewById(R.id.content_list);
			//下面的ListView
			mListViewTwo = (ScrollListView) view.findViewById(R.id.content_list_two);
			
			mTitleMsg = (TextView) view.findViewById(R.id.msg);
	
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// The launching screen must supply a bundle under "data" with the group under
			// "serializable"; if either is missing, this line fails.
			QueryBusinessGuidesListData mData = (QueryBusinessGuidesListData) getIntent().getBundleExtra("data").getSerializable("serializable");
			
			listDataOne = new ArrayList<CustomListData>();
			listDataTwo = new ArrayList<CustomListData>();
			// Every item lands in exactly one list, and list order follows mItemList. For example,
			// types 3, 120 and 100 put 3 in the upper list and 120 and 100, in that order, in the
			// lower list.
			for(CustomListData data : mData.mItemList){
				if(data.mItemType < 100){
					listDataOne.add(data);
				}else if(data.mItemType >= 100){
					listDataTwo.add(data);
				}
			}
			
			// The group's mItemText becomes the message shown above the lists.
			mTitleMsg.setText(mData.mItemText);
			
			//上面的ListView
			mBusinessGuidesGroupAdapter = new QueryInfoAdapter(mContext, listDataOne);
			mListView.setAdapter(mBusinessGuidesGroupAdapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// The position is resolved through this list's own adapter, so an upper-list
					// tap never reads a lower-list entry.
					CustomListData data = (CustomListData) mBusinessGuidesGroupAdapter.getItem(arg2);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializable", data);
					getBaseActivity().startActivity(Activity_QueryBusinessGuidesDetail.class, false, false, 0L, 0, bundle);
				}
			});
			
			//下面的ListView
			mBusinessGuidesGroupAdapterTwo = new QueryInfoAdapter(mContext, listDataTwo);
			mListViewTwo.setAdapter(mBusinessGuidesGroupAdapterTwo);
			mListViewTwo.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Same lookup as the upper list, but against the lower adapter built from
					// listDataTwo.
					CustomListData data = (CustomListData) mBusinessGuidesGroupAdapterTwo.getItem(arg2);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializable", data);
					getBaseActivity().startActivity(Activity_QueryBusinessGuidesDetail.class, false, false, 0L, 0, bundle);
				}
			});
		}
		
	}
}
