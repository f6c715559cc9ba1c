/*
 * Builds the query tab. The activity hides the left button, shows the bottom navigation bar with
 * the query button selected, and hosts a fragment with two lists filled from
 * QueryInfoList.getListData and getListDataTwo. Each entry carries a target activity class in
 * mItemAction and a type, and entries whose type equals Const.TYPE_NEED_LOGIN are launched with
 * needLogin set through the base activity's startActivity. The first list checks two special cases
 * by display text before that generic launch, while the second list always uses the generic
 * launch.
 */
package com.tortavel.epo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter;
import com.tortavel.epo.adapter.QueryInfoAdapter;
import com.tortavel.epo.component.QueryInfoList;
import com.tortavel.epo.until.Const;

/**
 * ClassName: Activity_QueryInfo
 * </br>Function: 查询
 *
 */
public class Activity_QueryInfo extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentFragment(new Fragment_QueryInfo(),false);
		setTitle(R.string.query_info);

		setLeftBtnVisibility(View.INVISIBLE);
		//底部导航
		setNavigationBarVisibility(View.VISIBLE);
		// Marks the query button as the selected item in the bottom navigation bar shown above.
		setNavigationsetSelected(findViewById(R.id.navigation_query_btn));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_QueryInfo extends BaseFragment {
		private ListView mListView,mListViewTwo;
		QueryInfoAdapter mQueryInfoAdapter,mQueryInfoAdapterTwo;
		@Override
		public View onCreateView(LayoutInflater inflater,
				android.view.ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			View view = inflater.inflate(R.layout.fragment_queryinfo, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));				

			mListView = (ListView) view.findViewById(R.id.content_list);
			mListViewTwo = (ListView) view.findViewById(R.id.content_list_two);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mQueryInfoAdapter = new QueryInfoAdapter(mContext, QueryInfoList.getListData(mContext));
			mListView.setAdapter(mQueryInfoAdapter); 
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					final Class<?> target;
					final boolean needLogin;
					
					// target and needLogin are worked out before the special cases so that the
					// generic launch at the end can use them.
					target = ((CustomListAdapter.CustomListData) mQueryInfoAdapter.getItem(arg2)).mItemAction;
					// item type TYPE_NEED_LOGIN marks entries that require login
					needLogin = ((CustomListAdapter.CustomListData) mQueryInfoAdapter.getItem(arg2)).mItemType == Const.TYPE_NEED_LOGIN;
					// Matched by displayed text, not by type: the entry whose text equals
					// pay_table_column3 records an analytics event and opens a fixed web page
					// titled with query3 instead of its mItemAction, and the return skips the
					// generic launch.
					if(((CustomListAdapter.CustomListData) mQueryInfoAdapter.getItem(arg2)).mItemText.equals(getText(R.string.pay_table_column3))){
						StatService.onEvent(getBaseContext(), getResources().getString(R.string.mobstat_pay_type_check_btn_click), getResources().getString(R.string.mobstat_pay_type_check_btn_click), 1);
						Intent it=new Intent(mContext,Activity_WebView.class);
						it.putExtra("uri", "https://203.0.113.20:8090/epo/html/agree/TxtJiaoFeiFangShiChaXun.htm");
						it.putExtra("title", getResources().getString(R.string.query3));
						getBaseActivity().startActivity(it);
						return;
					}
					// The query1 entry goes to Activity_SearchBill only when it is marked as
					// needing login; otherwise it falls through to the generic launch of its own
					// mItemAction.
					if(((CustomListAdapter.CustomListData) mQueryInfoAdapter.getItem(arg2)).mItemText.equals(getText(R.string.query1)) && needLogin){
						getBaseActivity().startActivity(Activity_SearchBill.class,false);
						return;
					}
					
					// For every entry the arguments false, 0L, 0 and null stay the same, so only
					// target and needLogin vary between launches.
					getBaseActivity().startActivity(
							target, false, needLogin,0L, 0,null);    
					
				}
				
			});
			mQueryInfoAdapterTwo = new QueryInfoAdapter(mContext, QueryInfoList.getListDataTwo(mContext));
			mListViewTwo.setAdapter(mQueryInfoAdapterTwo); 
			mListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {					
					
					final Class<?> target;
					final boolean needLogin;
					
					// The second list has no text-based special cases: every tap launches the
					// entry's mItemAction, and login depends only on its type.
					target = ((CustomListAdapter.CustomListData) mQueryInfoAdapterTwo.getItem(arg2)).mItemAction;
					needLogin = ((CustomListAdapter.CustomListData) mQueryInfoAdapterTwo.getItem(arg2)).mItemType == Const.TYPE_NEED_LOGIN;
					
					getBaseActivity().startActivity(
							target, false, needLogin,0L, 0,null);    
					
				}
				
			});
		}
	}

}
