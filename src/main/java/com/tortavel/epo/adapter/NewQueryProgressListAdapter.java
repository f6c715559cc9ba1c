/*
 * Lists progress records in a ListView, one row per NewQueryProgressItemData, showing seven of its
 * eight fields (buzType is stored but not shown). The adapter copies entries into its own list,
 * and setListData swaps them and calls notifyDataSetChanged. getView reuses recycled rows through
 * a ViewHolder kept in the view tag before rebinding every text field.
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
import java.util.ArrayList;

public class NewQueryProgressListAdapter extends BaseAdapter {
	private ArrayList<NewQueryProgressItemData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;

	public NewQueryProgressListAdapter(Context context,
			ArrayList<NewQueryProgressItemData> data) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mListData = new ArrayList<com.tortavel.epo.adapter.NewQueryProgressListAdapter.NewQueryProgressItemData>();
		if (null != data) {
			mListData.addAll(data);
		}
	}

	/**
	 * A null or empty list is ignored, so the previous rows stay on screen and no refresh is
	 * triggered; only a non-empty list replaces the contents.
	 */
	public void setListData(ArrayList<NewQueryProgressItemData> data) {
		if (null == data || data.size() == 0) {
			return;
		}
		mListData.clear();
		mListData.addAll(data);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView acceptNumber;
		TextView businessName;
		TextView account;
		TextView userName;
		TextView elecAddress;
		TextView state;
		TextView orderTime;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= mListData.size()) {
			return null;
		}
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(
					R.layout.inner_newqueryprogress_item, null);
			holder = new ViewHolder();
			holder.acceptNumber = (TextView) convertView
					.findViewById(R.id.newqueryprogress_acceptnumber);
			holder.businessName = (TextView) convertView
					.findViewById(R.id.businessname);
			holder.account = (TextView) convertView
					.findViewById(R.id.progress_account);
			holder.userName = (TextView) convertView
					.findViewById(R.id.progress_username);
			holder.elecAddress = (TextView) convertView
					.findViewById(R.id.progress_elecaddress);
			holder.state = (TextView) convertView
					.findViewById(R.id.progress_state);
			holder.orderTime = (TextView) convertView
					.findViewById(R.id.order_time_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind, so a recycled row never keeps text from the item it
		// showed before.
		NewQueryProgressItemData data = mListData.get(position);
		holder.acceptNumber.setText(data.prevNum);
		holder.businessName.setText(data.buzName);
		holder.account.setText(data.account);
		holder.userName.setText(data.customName);
		holder.elecAddress.setText(data.useEleAddr);
		holder.state.setText(data.state);
		holder.orderTime.setText(data.prevDate);
		return convertView;
	}

	public static class NewQueryProgressItemData implements Serializable {
		/**
		 * A fixed serialVersionUID keeps the serialized form compatible as long as the fields stay
		 * the same.
		 */
		private static final long serialVersionUID = 6117696234131937277L;
		public String buzName; // 业务类型名称
		public String prevNum; // 预受理号
		public String account; // 用户编号
		public String customName; // 用户名称
		public String useEleAddr; // 用电地址
		public String state; // 受理单状态
		public String prevDate; // 预约时间
		public String buzType; // 业务类型编号

		/**
		 * Parameters are in a different order from the fields: acceptNumber fills prevNum,
		 * orderTime fills prevDate and state comes last.
		 */
		public NewQueryProgressItemData(String businessType,
				String businessName, String acceptNumber, String account,
				String username, String address, String orderTime, String state) {
			this.buzType = businessType;
			this.buzName = businessName;
			this.prevNum = acceptNumber;
			this.account = account;
			this.customName = username;
			this.useEleAddr = address;
			this.prevDate = orderTime;
			this.state = state;
		}
	}
}
