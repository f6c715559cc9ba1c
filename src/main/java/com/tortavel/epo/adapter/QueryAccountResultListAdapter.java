/*
 * Lists account query results, one row per QueryAccountListData, showing only its account string.
 * The adapter holds the list it was given rather than a copy, and setData swaps that list's
 * contents in place.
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

public class QueryAccountResultListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<QueryAccountListData> data;

	/**
	 * Plain holder of one query result; of its fields, only account is displayed by this adapter.
	 */
	public static class QueryAccountListData implements Serializable {

		private static final long serialVersionUID = -6998576958388990680L;

		public String account;

		public String name;

		public String address;

	}

	public QueryAccountResultListAdapter(Context context,
			ArrayList<QueryAccountListData> ret) {
		this.mContext = context;
		data = ret;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public QueryAccountListData getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Null or empty input is ignored, so this method cannot clear the list. The copy is taken
	 * before data.clear() so that passing the adapter's own list does not empty the source before
	 * it is re-added.
	 */
	public void setData(ArrayList<QueryAccountListData> item) {
		if (item != null) {
			if (item.size() != 0) {

				ArrayList<QueryAccountListData> items = new ArrayList<QueryAccountListData>(item);
				data.clear();
				data.addAll(items);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Caches the result text view found once per inflated row, so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		TextView resultText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_query_account_result_list, null);
			vh = new ViewHolder();
			vh.resultText = (TextView) convertView
					.findViewById(R.id.item_query_account_result);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		QueryAccountListData item = getItem(position);
		vh.resultText.setText(item.account);
		return convertView;
	}

}
