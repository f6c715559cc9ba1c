/*
 * Shows two lists of payment methods built from PayTypeList. Tapping an item in either list opens
 * Activity_QueryPayTypeDetail with the item and its position. Both lists follow the same pattern,
 * each with its own adapter, so every click listener must read from the adapter that belongs to
 * its own list.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter;
import com.tortavel.epo.adapter.QueryInfoAdapter;
import com.tortavel.epo.component.PayTypeList;

/**
 * 
 * Activity_QueryPayType.java 类说明：查询页面—缴费方式页面fragment
 * 
 */
public class Activity_QueryPayType extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_QueryPayType(), false);
		// The title reuses the string resource of the payment-type table column.
		setTitle(R.string.pay_table_column3);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return true;
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	// 查询页面—缴费方式fragment
	public static class Fragment_QueryPayType extends BaseFragment {

		private ListView mListView;
		private ListView mListViewTwo;
		QueryInfoAdapter mPayTypeAdapter;
		QueryInfoAdapter mPayTypeAdapterTwo;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View rootView = inflater.inflate(R.layout.fragment_paytype, null);

			rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			mListView = (ListView) rootView.findViewById(R.id.content_list);
			mListViewTwo = (ListView) rootView.findViewById(R.id.content_list_two);

			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The first adapter is only attached to mListView further down, after the second list
			// has been set up.
			mPayTypeAdapter = new QueryInfoAdapter(mContext, PayTypeList.getListData(mContext));

			mPayTypeAdapterTwo = new QueryInfoAdapter(mContext, PayTypeList.getListDataTwo(mContext));
			mListViewTwo.setAdapter(mPayTypeAdapterTwo);
			mListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's items must be CustomListData or this cast throws. The detail
					// screen picks its layout from that item's mItemType.
					CustomListAdapter.CustomListData data = (CustomListAdapter.CustomListData) mPayTypeAdapterTwo.getItem(position);
					Bundle bundle = new Bundle();
					// "index" is the position within the tapped list only, so the same index can
					// come from either list.
					bundle.putInt("index", position);
					bundle.putSerializable("serializable", data);
					getBaseActivity().startActivity(Activity_QueryPayTypeDetail.class, bundle);
				}
			});

			mListView.setAdapter(mPayTypeAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads from mPayTypeAdapter, not the second adapter, so positions in this
					// list resolve to this list's items.
					CustomListAdapter.CustomListData data = (CustomListAdapter.CustomListData) mPayTypeAdapter.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putInt("index", position);
					bundle.putSerializable("serializable", data);
					getBaseActivity().startActivity(Activity_QueryPayTypeDetail.class, bundle);
				}
			});
		}
	}

}
