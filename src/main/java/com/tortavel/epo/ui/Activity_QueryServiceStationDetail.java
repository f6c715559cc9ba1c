/*
 * Shows the details of one service station and offers navigation to it. onCreate reads a
 * serialized ServiceStationListData from the intent's "data" bundle into static fields. The nested
 * fragment reads that object when its view is created and fills the name, address, phone,
 * opening-time and queue-length views from it. The navigation button reads the same extra again
 * and starts Activity_QueryServiceStation with a navigation flag and the station's longitude and
 * latitude. ServiceStationDetailData is a small serializable holder for a wait count and a time
 * string.
 */
package com.tortavel.epo.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ServiceStationListAdapter;

import java.io.Serializable;

public class Activity_QueryServiceStationDetail extends BaseActivity {

	private static ServiceStationDetailData detail;

	/**
	 * The field is static because the static nested fragment has no reference to the activity
	 * instance; it holds the station passed in through the intent.
	 */
	private static ServiceStationListAdapter.ServiceStationListData obj;
	private static String stationLongitude;
	private static String stationLatitude;
	private static String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentFragment(new Fragment_ServiceStationDetail(), false);

		setTitle(getResources().getString(R.string.service_station));

		// Requires a "data" bundle extra whose "serializable" entry is a ServiceStationListData;
		// otherwise this cast or lookup fails.
		obj = (ServiceStationListAdapter.ServiceStationListData) getIntent().getBundleExtra("data")
				.getSerializable("serializable");
		stationLongitude = obj.longitude;
		stationLatitude = obj.latitude;
		code = obj.id;
	}

	@Override
	public String getCurrentClassName() {
		return getClass().getName();
	}

	public static class Fragment_ServiceStationDetail extends BaseFragment
			implements View.OnClickListener {

		private TextView waitForTv;
		private TextView timeSpace;
		private TextView phone;
		private TextView address;
		private TextView name;
		private Button navigationButton;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			View view = inflater.inflate(
					R.layout.fragment_queryservicestation_detail, null);

			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			navigationButton = (Button) view
					.findViewById(R.id.servicestation_navigation);
			timeSpace = (TextView) view
					.findViewById(R.id.stationdetail_timespace);
			address = (TextView) view.findViewById(R.id.servicestation_address);
			name = (TextView) view.findViewById(R.id.stationdetail_name);
			waitForTv = (TextView) view.findViewById(R.id.currentwait_number);
			phone = (TextView) view.findViewById(R.id.stationdetail_phone);
			return view;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// A null or empty value clears the view. Otherwise each space becomes a line break, so
			// "08:00-12:00 14:00-18:00" shows as two lines.
			if (obj.timeSpace != null && obj.timeSpace.length() > 0) {
				if (obj.timeSpace.contains(" ")) {
					timeSpace.setText(obj.timeSpace.replace(" ", "\n"));
				} else {
					timeSpace.setText(obj.timeSpace);
				}
			} else {
				timeSpace.setText("");
			}

			address.setText(obj.address);

			navigationButton.setOnClickListener(this);

			// The count is parsed as a double and truncated, so "3.0" shows "3" and "2.7" shows
			// "2". A null or empty value shows nothing, and a non-numeric string throws
			// NumberFormatException.
			waitForTv.setText(obj.waitLineNum == null || obj.waitLineNum.length() == 0 ? ""
					: Double.valueOf(obj.waitLineNum).intValue() + "");

			name.setText(obj.name);

			phone.setText(obj.telphone);
		}

		@Override
		public void onClick(View v) {
			Bundle data = new Bundle();
			data.putBoolean("navigation", true);
			// Reads the station from the host activity's intent at click time and copies its
			// coordinates into the bundle.
			ServiceStationListAdapter.ServiceStationListData shown = (ServiceStationListAdapter.ServiceStationListData) getBaseActivity()
					.getIntent().getBundleExtra("data").getSerializable("serializable");
			data.putString("longitude", shown.longitude);
			data.putString("latitude", shown.latitude);
			getBaseActivity().startActivity(Activity_QueryServiceStation.class,
					true, false, 1L, 0, data);

		}
	}

	public static class ServiceStationDetailData implements Serializable {
		/**
		 * A fixed serialVersionUID keeps serialized instances readable as long as the class's
		 * fields stay compatible.
		 */
		private static final long serialVersionUID = -6998576958388990680L;

		public String waitLineNum;
		public String time;
	}
}
