/*
 * Shows the business guides list and routes each tap by its position. The activity logs an
 * analytics event, then hosts a fragment whose list is filled from BusinessGuidesList.getListData
 * through QueryBusinessGuidesListAdapter. Position 0 opens Activity_QueryBusinessGuidesGroup with
 * the tapped entry serialized into a bundle under "serializable". Every other position opens
 * Activity_QueryBusinessGuidesIndustry with no extras.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.QueryBusinessGuidesListAdapter;
import com.tortavel.epo.component.BusinessGuidesList;
import com.tortavel.epo.widget.ScrollListView;

public class Activity_QueryBusinessGuidesList extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The same string resource serves as both the event id and its label, with a count of 1,
		// so each creation of the activity records one event.
		StatService.onEvent(this, getResources().getString(R.string.mobstat_business_proinfo_btn_click), getResources().getString(R.string.mobstat_business_proinfo_btn_click), 1);

		setContentFragment(new Fragment_QueryBusinessGuidesList(), false);

		setTitle(R.string.businessguides);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_QueryBusinessGuidesList extends BaseFragment {

		private ScrollListView mListView;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);			

			// A null parent means the XML root's layout params are ignored, hence the explicit
			// MATCH_PARENT params below.
			View view = inflater.inflate(R.layout.fragment_businessguideslist, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			mListView = (ScrollListView) view.findViewById(R.id.content_list);

			return view;		
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			mBusinessGuidesListAdapter = new QueryBusinessGuidesListAdapter(mContext,BusinessGuidesList.getListData(mContext));
			mListView.setAdapter(mBusinessGuidesListAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					
					// Routing depends only on the position, not on the entry's data: with three
					// entries, tapping index 1 or index 2 both open the industry screen.
					if(arg2 == 0)
					{
						QueryBusinessGuidesListAdapter.QueryBusinessGuidesListData mCustomListData = (QueryBusinessGuidesListAdapter.QueryBusinessGuidesListData) mBusinessGuidesListAdapter
								.getItem(arg2);

						Bundle mBundle = new Bundle();
						// The entry must be Serializable to go into the bundle, and the receiving
						// activity has to look it up under the same "serializable" key.
						mBundle.putSerializable("serializable", mCustomListData);
						getBaseActivity().startActivity(
								Activity_QueryBusinessGuidesGroup.class,
								mBundle);  
					}
					else
					{
						getBaseActivity().startActivity(Activity_QueryBusinessGuidesIndustry.class);
					}
				}
				
			});
		}		

		/**
		 * Assigned in onViewCreated before the listener is attached, so the listener always sees
		 * the adapter.
		 */
		QueryBusinessGuidesListAdapter mBusinessGuidesListAdapter;
		
	}

}
