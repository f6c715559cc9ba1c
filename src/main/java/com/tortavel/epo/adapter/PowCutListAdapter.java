/*
 * Shows power-cut records in a ListView, one row per Activity_QueryPowerCut.PowerCutItemData from
 * the caller's list, which the adapter holds without copying. getView reuses rows through a
 * ViewHolder. It then picks the icon, the type colour and the wording of the start and end times
 * from the trimmed stopTypeCode, and for fault outages also from stateCode. Area, type, line,
 * state and the optional remark are set on every row.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.ui.Activity_QueryPowerCut;

import java.util.ArrayList;

public class PowCutListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Activity_QueryPowerCut.PowerCutItemData> data;

	public PowCutListAdapter(Context context, ArrayList<Activity_QueryPowerCut.PowerCutItemData> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Activity_QueryPowerCut.PowerCutItemData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fragment_powcut_list_item, null);
			holder = new ViewHolder();
			holder.area = (TextView) convertView.findViewById(R.id.pop_list_area);
			holder.type = (TextView) convertView.findViewById(R.id.pop_list_type);
			holder.path = (TextView) convertView.findViewById(R.id.pop_list_path);
			holder.startTime = (TextView) convertView.findViewById(R.id.pop_list_starttime);
			holder.endTime = (TextView) convertView.findViewById(R.id.pop_list_endtime);
			holder.state = (TextView) convertView.findViewById(R.id.pop_list_state);
			holder.remark = (TextView) convertView.findViewById(R.id.pop_list_remark);
			holder.img = (ImageView) convertView.findViewById(R.id.pop_list_img);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Activity_QueryPowerCut.PowerCutItemData powerCutData = getItem(position);
		// stopTypeCode must be non-null, and it is trimmed before comparing, so surrounding spaces
		// still match. If it matches neither the planned nor the fault label, the icon, colour and
		// both time texts are left alone, so a recycled row keeps its previous values.
		if (powerCutData.stopTypeCode.trim().equals("计划停电")) {// 计划停电 蓝色
			holder.img.setBackgroundResource(R.drawable.ddd);
			holder.type.setTextColor(Color.parseColor("#58BAE7"));

			holder.endTime.setText(String.format("计划复电时间：%s",
					powerCutData.estimateRepairTime));
			holder.startTime.setText(String.format("计划停电时间：%s",
					powerCutData.planStartTime));
		} 
		else if (powerCutData.stopTypeCode.trim().equals("故障停电")) {// 故障停电
			holder.img.setBackgroundResource(R.drawable.bbb);
			holder.type.setTextColor(Color.parseColor("#FD3862"));			
			// stateCode must be non-null here; any value other than the two handled codes falls
			// back to the same texts as code 2.
			if (powerCutData.stateCode.equals("2")) { // 如果是已到场，修复中
				holder.endTime.setText(String.format("预计复电时间：%s",
						powerCutData.estimateRepairTime));
				holder.startTime.setText(String.format("停电时间：%s",
						powerCutData.startTime));
			} else if (powerCutData.stateCode.equals("3")) {// 如果是已经复电
				holder.startTime.setText(String.format("停电时间：%s",
						powerCutData.startTime));
				holder.endTime.setText(String.format("复电时间：%s",
						powerCutData.recoveryPowerTime));
			}
			else{
				holder.endTime.setText(String.format("预计复电时间：%s",
						powerCutData.estimateRepairTime));
				holder.startTime.setText(String.format("停电时间：%s",
						powerCutData.startTime));
			}
		}

		// TextUtils.isEmpty covers both null and zero length, and either one hides the remark row.
		if(!TextUtils.isEmpty(powerCutData.remark)){
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText(String.format("温馨提示：%s", powerCutData.remark));
		}else{
			holder.remark.setVisibility(View.GONE);
		}

		holder.area.setText(powerCutData.belongDistrictName);
		// Example: a stopTypeCode of "故障停电" is shown as "(故障停电)", with no trimming.
		holder.type.setText(String.format("(%s)", powerCutData.stopTypeCode));
		holder.path.setText(String.format("涉及线路：%s", powerCutData.belongLineName));
		holder.state.setText(String.format("当前状态：%s", powerCutData.eventState));
		return convertView;
	}

	class ViewHolder {
		TextView area;
		TextView type;
		TextView path;
		TextView startTime;
		TextView endTime;
		TextView state;
		TextView remark;
		ImageView img;
	}
}
