/*
 * Shows recent power-cut records in a list and offers a button to report a new one. The activity
 * only hosts the fragment. The fragment binds its views in onCreateView, then in onViewCreated
 * wires the report button and starts GetPowerCutInfoTask. When the reply arrives, the task's
 * listener fills the list, shows the empty view or shows an error toast.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.PowCutListAdapter;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetPowerCutInfoTask;
import com.tortavel.epo.widget.CustomButton;

import java.util.ArrayList;

/**
 * ClassName: Activity_QueryPowerCut
 * </br>Function: 停电信息查询，可进入停电报修
 */
public class Activity_QueryPowerCut extends BaseActivity {

	/** 查询最近几天的停电信息 */
	private static final String DATE_COUNT = "7";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// false keeps this first fragment off the back stack, so pressing back leaves the activity
		// instead of showing an empty content area.
		setContentFragment(new Fragment_QueryPowerCut(), false);
		setTitle(R.string.menu7);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	/**
	 * 停电信息，由服务器返回的JSON填充
	 */
	public static class PowerCutItemData {
		/**
		 * Gson fills these by matching each field name to a key in the server's JSON. Renaming a
		 * field stops its value from being read, keys with no matching field are dropped, and
		 * missing keys leave the field null.
		 */
		public String stopTypeCode;
		public String stateCode;
		public String startTime;
		public String planStartTime;
		public String estimateRepairTime;
		public String recoveryPowerTime;
		public String remark;
		public String belongDistrictName;
		public String belongLineName;
		public String eventState;
	}

	public static class Fragment_QueryPowerCut extends BaseFragment {
		private ListView mListView;
		private TextView mEmptyView;
		private CustomButton mReportButton;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			// Inflating without a parent drops the root's layout params from the XML, so the next
			// line sets MATCH_PARENT on both sides in their place.
			View view = inflater.inflate(R.layout.fragment_querypowercut, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mListView = (ListView) view.findViewById(R.id.content_list);
			mEmptyView = (TextView) view.findViewById(R.id.empty_view);
			mReportButton = (CustomButton) view.findViewById(R.id.powercut_report);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mReportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the report page without requiring login and without finishing this
					// list, so back returns here.
					getBaseActivity().startActivity(Activity_ReportPowerCut.class);
				}
			});
			// DATE_COUNT goes as the third task argument to limit the query to recent days; the
			// listener is called once the reply arrives.
			new GetPowerCutInfoTask(mContext, "正在查询停电信息，请稍后...", new BaseAsyncTask.AsyncTaskManagerListener() {
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					// A null result or body counts as no usable reply and shows a generic error.
					// Code "00" is success; any other code shows the server's own message from
					// getMsg.
					if (result == null || result.objectData == null) {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					} else if (result.objectData.getCode().equals("00")) {
						// respData comes back as an untyped object, so it is written back to JSON
						// and parsed again with a TypeToken to get an ArrayList of
						// PowerCutItemData.
						String json = new Gson().toJson(result.objectData.getData().get("respData"));
						ArrayList<PowerCutItemData> listData = new Gson().fromJson(json,
								new TypeToken<ArrayList<PowerCutItemData>>() {
								}.getType());
						// A missing respData serializes to JSON null and parses back to null; that
						// case and an empty list both show the empty view and set no adapter.
						if (listData == null || listData.isEmpty()) {
							mEmptyView.setVisibility(View.VISIBLE);
						} else {
							mListView.setAdapter(new PowCutListAdapter(mContext, listData));
						}
					} else {
						Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadCanceled(Context context) {
					// When loading is cancelled, the user leaves the page instead of staying on an
					// empty list.
					goBack();
				}
			}).execute("", "", DATE_COUNT, "");
		}
	}
}
