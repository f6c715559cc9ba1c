/*
 * Lists service stations and opens a station's detail page on tap. When started with a navigation
 * request, it also passes the station's coordinates to a map app. The activity hosts the fragment,
 * whose onViewCreated sets the item click handler and starts GetServiceStationTask. The reply's
 * list is kept in mAdapter, which the click handler reads, so taps resolve against the loaded
 * data.
 */
package com.tortavel.epo.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ServiceStationListAdapter;
import com.tortavel.epo.adapter.ServiceStationListAdapter.ServiceStationListData;
import com.tortavel.epo.task.BaseAsyncTask;
import com.tortavel.epo.task.GetServiceStationTask;

import java.util.ArrayList;

/**
 * ClassName: Activity_QueryServiceStation
 * </br>Function: 营业厅查询；从营业厅详情的"导航"进入时，用地图导航到该营业厅
 */
public class Activity_QueryServiceStation extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentFragment(new Fragment_QueryServiceStation(), false);
		setTitle(R.string.menu4);

		// Intents built by BaseActivity always carry a "data" bundle, but the null check covers
		// other starts. When "navigation" is true, latitude and longitude are joined into a geo
		// URI, e.g. "30.5" and "114.3" give "geo:30.5,114.3", and ACTION_VIEW opens it in a map
		// app above this list.
		Bundle data = getIntent().getBundleExtra("data");
		if (data != null && data.getBoolean("navigation")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + data.getString("latitude") + ","
					+ data.getString("longitude")));
			startActivity(intent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public String getCurrentClassName() {
		return this.getClass().getName();
	}

	public static class Fragment_QueryServiceStation extends BaseFragment {
		private ListView mListView;
		private TextView mEmptyView;
		/**
		 * Set only when the reply holds a non-empty list; the click handler reads items from it by
		 * list position.
		 */
		private ServiceStationListAdapter mAdapter;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(R.layout.fragment_queryservicestation, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mListView = (ListView) view.findViewById(R.id.content_list);
			mEmptyView = (TextView) view.findViewById(R.id.empty_view);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Bundle data = new Bundle();
					// The tapped station goes to the detail page as a Serializable under
					// "serializable", inside the "data" bundle that BaseActivity attaches.
					data.putSerializable("serializable", mAdapter.getItem(position));
					getBaseActivity().startActivity(Activity_QueryServiceStationDetail.class, data);
				}
			});
			// 营业厅代码为空时查询全部营业厅
			new GetServiceStationTask(mContext, "正在查询营业厅，请稍后...", new BaseAsyncTask.AsyncTaskManagerListener() {
				@Override
				public void onLoadFinished(Context context, BaseAsyncTask.ResponseData result) {
					if (result == null || result.objectData == null) {
						Toast.makeText(mContext, R.string.unknow_error, Toast.LENGTH_SHORT).show();
					} else if (result.objectData.getCode().equals("00")) {
						// respData is round-tripped through JSON with a TypeToken to turn the
						// untyped object into an ArrayList of ServiceStationListData.
						String json = new Gson().toJson(result.objectData.getData().get("respData"));
						ArrayList<ServiceStationListData> listData = new Gson().fromJson(json,
								new TypeToken<ArrayList<ServiceStationListData>>() {
								}.getType());
						// A null parse (respData absent) or an empty list shows the empty view and
						// leaves mAdapter unset.
						if (listData == null || listData.isEmpty()) {
							mEmptyView.setVisibility(View.VISIBLE);
						} else {
							mAdapter = new ServiceStationListAdapter(mContext, listData);
							mListView.setAdapter(mAdapter);
						}
					} else {
						Toast.makeText(mContext, result.objectData.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onLoadCanceled(Context context) {
					// Cancelling the load leaves the page.
					goBack();
				}
			}).execute("");
		}
	}
}
