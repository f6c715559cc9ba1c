/*
 * Shows ContractListData entries as bank account rows with account number, user name, address and
 * two bank fields. The adapter owns a private copy of the rows, made in the constructor, and
 * setListData replaces them. getView reads the five text fields of each entry into a recycled
 * ViewHolder.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.ContractListAdapter.ContractListData;

import java.io.Serializable;
import java.util.ArrayList;

public class SetBankAccountListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private ArrayList<ContractListData> mListData = null;
	private Context mContext = null;

	public SetBankAccountListAdapter(Context context,
			ArrayList<ContractListData> listData) {
		super();

		mContext = context;

		// Copying means later changes to the caller's list are not shown until setListData is
		// called.
		mListData = new ArrayList<ContractListData>();

		mLayoutInflater = LayoutInflater.from(mContext);

		if (listData != null) {
			mListData.addAll(listData);
		}
	}

	/**
	 * Null or empty input is ignored, so this method can never empty the list and the existing
	 * rows stay on screen.
	 */
	public void setListData(ArrayList<ContractListData> listData) {
		if (listData != null) {
			if (listData.size() != 0) {
				mListData.clear();
				mListData.addAll(listData);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Serializable holder of six strings describing a bank account setup, filled by its
	 * constructor; the fields are public and can be changed afterwards.
	 */
	public static class SetBankAccountData implements Serializable {
		private static final long serialVersionUID = -6998576958388990680L;

		public String name;

		public String idinfo;

		public String useElecAddr;

		public String bankusername;

		public String bankname;

		public String bankaccount;

		public SetBankAccountData(final String name, final String idinfo,
				final String useElecAddr, final String bankusername,
				final String bankname, final String bankaccount) {
			this.name = name;
			this.idinfo = idinfo;
			this.useElecAddr = useElecAddr;
			this.bankusername = bankusername;
			this.bankname = bankname;
			this.bankaccount = bankaccount;
		}
	}

	/**
	 * Caches the five text views found once per inflated row, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView paybillAccountnumber;
		TextView paybillAccountName;
		TextView paybillAccountAddress;
		TextView paybillAccountBankL;
		TextView paybillAccountBankN;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		Object item = null;
		// Out-of-range positions return null instead of throwing.
		if ((position >= 0) && (position < mListData.size())) {
			item = mListData.get(position);
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.inner_setbankaccount_item, null);
			holder = new ViewHolder();
			holder.paybillAccountnumber = (TextView) convertView
					.findViewById(R.id.paybill_accountnumber);
			holder.paybillAccountName = (TextView) convertView
					.findViewById(R.id.paybill_username);
			holder.paybillAccountAddress = (TextView) convertView
					.findViewById(R.id.paybill_elecaddress);
			holder.paybillAccountBankL = (TextView) convertView
					.findViewById(R.id.paybill_bankl);
			holder.paybillAccountBankN = (TextView) convertView
					.findViewById(R.id.paybill_bankn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads by position directly, relying on the list asking only for positions below
		// getCount.
		ContractListData item = mListData.get(position);

		holder.paybillAccountnumber.setText(item.account);
		holder.paybillAccountName.setText(item.name);
		holder.paybillAccountAddress.setText(item.elecAddr);
		holder.paybillAccountBankL.setText(item.bankL);
		holder.paybillAccountBankN.setText(item.bankN);

		return convertView;
	}

}
