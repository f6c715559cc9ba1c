/*
 * Progress query screen that shows one of two fragments depending on the login state at creation
 * time. The logged-in fragment lists entries from ProgessList and opens
 * Activity_QueryProgessDetail with the tapped entry and a small index taken from the clock. The
 * logged-out fragment only inflates a fixed layout.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ProgessListAdapter;
import com.tortavel.epo.component.ProgessList;
import com.tortavel.epo.model.UserInfo;
import com.tortavel.epo.widget.CustomListView;

/**
 * Activity_QueryProgess.java 类说明：进展查询页面
 * 
 */
public class Activity_QueryProgess extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a state of exactly 0 counts as logged out, and any other value shows the list. The
		// check runs once, so logging in later does not swap the fragment until the activity is
		// created again.
		if (UserInfo.mLoginState == 0) {
			setContentFragment(new Fragment_QueryProgessUnlogin(), false);
		} else {
			setContentFragment(new Fragment_QueryProgessLogin(), false);
		}

		setTitle(R.string.query6);
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// 查询页面—进展查询—已登录fragment
	public static class Fragment_QueryProgessLogin extends BaseFragment {

		private CustomListView mListView;
		ProgessListAdapter mProgessAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View rootView = inflater.inflate(R.layout.fragment_progess_login, null);

			rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			mListView = (CustomListView) rootView.findViewById(R.id.content_list);
			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// The list content comes from ProgessList for this context, not from a network call.
			mProgessAdapter = new ProgessListAdapter(mContext, ProgessList.getListData(mContext));

			mListView.setAdapter(mProgessAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The cast requires the adapter's items to be ProgessListData.
					ProgessListAdapter.ProgessListData data = (ProgessListAdapter.ProgessListData) mProgessAdapter.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("serializable", data);
					// currIndex is the current epoch time in seconds modulo 6, so it is always 0
					// to 5. For example, 1000000007000 ms is 1000000007 s, which gives 1000000007
					// % 6 = 5.
					bundle.putInt("currIndex", (int) (System.currentTimeMillis() / 1000%6));
					getBaseActivity().startActivity(Activity_QueryProgessDetail.class, bundle);
				}
			});
		}
	}

	// 查询页面—进展查询—未登录fragment
	public static class Fragment_QueryProgessUnlogin extends BaseFragment {

		/**
		 * Inflates a static layout; onViewCreated adds nothing to it.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View rootView = inflater.inflate(R.layout.fragment_progess_unlogin, null);

			rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			return rootView;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

		}
	}

}
