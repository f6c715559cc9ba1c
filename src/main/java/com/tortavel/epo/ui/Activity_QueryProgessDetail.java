/*
 * Shows the handling progress of one item chosen on an earlier screen. The activity hosts
 * Fragment_QueryProgessDetail, which reads a serialized ProgessListData and an index from the
 * launching intent's "data" bundle extra. The fragment heads the screen with the item's text plus
 * a fixed suffix and fills an expandable list from ProgessDetailList.getListData through
 * ProcessDetailAdapter. It then opens the group at that index and, from then on, collapses the
 * other groups whenever one is expanded.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ProcessDetailAdapter;
import com.tortavel.epo.adapter.ProgessListAdapter;
import com.tortavel.epo.component.ProgessDetailList;
import com.tortavel.epo.widget.CustomExpandableListView;

public class Activity_QueryProgessDetail extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentFragment(new Fragment_QueryProgessDetail(), false);

        setTitle(R.string.query6);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the menu stays empty.
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	public static class Fragment_QueryProgessDetail extends BaseFragment {
		CustomExpandableListView mExpandableListView;
		ProcessDetailAdapter mAdapter;
		private TextView mProgessName;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_progess_detail, null);
			
			// The layout is inflated with a null parent, so the root's XML layout parameters are
			// dropped; setting MATCH_PARENT here makes the view fill its container.
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

			mExpandableListView = (CustomExpandableListView) view
					.findViewById(R.id.content_list);
			mProgessName = (TextView) view.findViewById(R.id.progess_name);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			
			// Requires the intent to carry a "data" bundle whose "serializable" entry is a
			// ProgessListData; if either is missing, this line throws.
			ProgessListAdapter.ProgessListData listData = (ProgessListAdapter.ProgessListData) getIntent().getBundleExtra("data").getSerializable("serializable");
			mProgessName.setText(new StringBuilder(String.valueOf(listData.mItemText)).append("的业务办理进度").toString());
			
			// Falls back to -1 when "currIndex" is absent, and the same value goes to both the
			// adapter and expandGroup.
			int currIndex = getIntent().getBundleExtra("data").getInt("currIndex", -1);
			mAdapter = new ProcessDetailAdapter(mContext, ProgessDetailList.getListData(mContext), currIndex);
			mExpandableListView.setAdapter(mAdapter);
			// Expanding before the listener below is registered means this first expansion runs no
			// collapse loop.
			mExpandableListView.expandGroup(currIndex);
			mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				
				// keep only one group expanded at a time
				@Override
				public void onGroupExpand(int groupPosition) {
					// For example, if group 0 is open and the user expands group 2, the loop skips
					// index 2 and collapses 0, leaving only 2 open.
					for(int i = 0; i<mAdapter.getGroupCount(); i++) {
						if(groupPosition != i) {
							if(mExpandableListView.isGroupExpanded(i)) {
								mExpandableListView.collapseGroup(i);
							}
						}
					}
				}
			});
			mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				
				@Override
				public void onGroupCollapse(int groupPosition) {
				}
			});
			mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
				
			});
		}
	}
}
