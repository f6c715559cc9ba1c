/*
 * Lists payable accounts in a ListView, each row showing the account number, user name and address
 * of a PayListData. Entries are copied into the adapter's own list; setListData replaces them only
 * for a non-empty list and then calls notifyDataSetChanged. PayListData is built from a
 * BillListAdapter.BillListData by copying the fields the two share.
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

public class PayListAdapter extends BaseAdapter {
	private ArrayList<PayListData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;

	public PayListAdapter(Context context, ArrayList<PayListData> data) {
		mContext = context;
		mListData = new ArrayList<PayListData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (null != data) {
			mListData.addAll(data);
		}
	}

	public void setListData(ArrayList<PayListData> data) {
		// Null or empty input keeps the current rows and skips the refresh.
		if (null == data || data.size() == 0) {
			return;
		}
		mListData.clear();
		mListData.addAll(data);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView itemNumber;
		TextView itemUserName;
		TextView itemElecAddress;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions outside 0 to size-1 return null rather than throwing.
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
					R.layout.inner_paylist_item, null);
			holder = new ViewHolder();
			holder.itemNumber = (TextView) convertView
					.findViewById(R.id.paybill_accountnumber);
			holder.itemUserName = (TextView) convertView
					.findViewById(R.id.paybill_accountusername);
			holder.itemElecAddress = (TextView) convertView
					.findViewById(R.id.paybill_elecaddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayListData data = mListData.get(position);
		// A null entry leaves the row's three texts untouched.
		if (null != data) {
			holder.itemNumber.setText(data.account);
			holder.itemUserName.setText(data.name);
			holder.itemElecAddress.setText(data.address);
		}
		return convertView;
	}

	public static class PayListData implements Serializable {
		/**
		 * A fixed serialVersionUID keeps the serialized form compatible while the fields stay
		 * unchanged.
		 */
		private static final long serialVersionUID = -6998576958388990680L;
		public String account;
		public String name;
		public String address;
		public String amount; // 金额
		public String state; // 状态
		public String payType; // 支付方式
		public String payBank; // 银行
		public String payTime; // 支付时间
		public String userBindVknotid; // 维上关联编号
		public String eleAmount; // 电量

		/**
		 * Copies six fields, taking address from elecAddr; payType, payBank, payTime and eleAmount
		 * stay null here. data must be non-null.
		 */
		public PayListData(BillListAdapter.BillListData data) {
			this.account = data.account;
			this.name = data.name;
			this.address = data.elecAddr;
			this.amount = data.amount;
			this.state = data.state;
			this.userBindVknotid = data.userBindVknotid;
		}
	}
}
