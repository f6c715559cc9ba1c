/*
 * Lists service stations with name, distance, queue length and area name, optionally capped to the
 * first entries by setLimit. The string fields of ServiceStationListData are parsed and formatted
 * only when a row is drawn.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavel.epo.R;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ServiceStationListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ServiceStationListData> data;
	/**
	 * Formats with one decimal place and at least one integer digit.
	 */
	private DecimalFormat fnum = new DecimalFormat("####0.0");

	public static class ServiceStationListData implements Serializable {

		private static final long serialVersionUID = -6998576958388990680L;

		public String id;

		public String name;

		public String address;

		public String longitude;

		public String latitude;

		public String distance;

		public double distanceDouble;

		public String waitLineNum;

		public String timeSpace;

		public String telphone;

		public AreaData area;

	}

	public static class AreaData implements Serializable {

		private static final long serialVersionUID = -6998576958388990680L;

		public String code;

		public String name;

	}

	public ServiceStationListAdapter(Context context,
			ArrayList<ServiceStationListData> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * A value of zero or less means no cap.
	 */
	private int maxCount = -1;

	public void setLimit(int limit) {
		this.maxCount = limit;
	}

	@Override
	public int getCount() {
		// With a limit of 5, eight stations show 5 rows and three stations show 3.
		if (maxCount > 0) {
			return data.size() > maxCount ? maxCount : data.size();
		} else {
			return data.size();
		}
	}

	@Override
	public ServiceStationListData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {

		TextView name;

		TextView distance;

		TextView waitFor;

		TextView areaName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_servicestation_list_item, null);
			vh = new ViewHolder();
			vh.name = (TextView) convertView
					.findViewById(R.id.servicestation_name);
			vh.distance = (TextView) convertView
					.findViewById(R.id.servicestation_distance);
			vh.waitFor = (TextView) convertView
					.findViewById(R.id.servicestation_waitfor);
			vh.areaName = (TextView) convertView
					.findViewById(R.id.servicestation_area_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ServiceStationListData item = this.getItem(position);
		vh.name.setText(item.name);
		// distance must be a whole-number string of metres; Integer.valueOf throws
		// NumberFormatException otherwise.
		vh.distance.setText(this.distanceResult(Integer
				.valueOf(item.distance)));
		// waitLineNum is parsed as a double and truncated, so "3.0" shows as 3, placed between the
		// two localized strings.
		vh.waitFor.setText(context.getResources().getString(R.string.current_wait)
				+ (int) Double.valueOf(item.waitLineNum).doubleValue() + context.getResources().getString(R.string.people));
		// area must not be null; its name is shown in parentheses.
		vh.areaName.setText("(" + item.area.name + ")");
		return convertView;
	}

	/**
	 * Below 1000 metres the value is shown as is, so 850 gives "850m". From 1000 up it is
	 * converted to kilometres with one decimal, so 1234 becomes 1.234 and shows as "1.2km".
	 */
	private String distanceResult(int distance) {
		String result = "";
		if (distance < 1000) {
			result = distance + "m";
		} else if (distance >= 1000) {
			result = fnum.format(distance / 1000.0) + "km";
		}
		return result;
	}
}
