/*
 * Shows one text row per group title. Each entry also carries the group's item list and a type,
 * which getView does not use. The constructor copies the given list, with null giving an empty
 * list.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 业务指南分组列表：每行一个分组标题，分组下的业务在下一级页面显示
 */
public class QueryBusinessGuidesListAdapter extends BaseAdapter {
	private ArrayList<QueryBusinessGuidesListData> mListData;
	private LayoutInflater mLayoutInflater;

	public QueryBusinessGuidesListAdapter(Context context, ArrayList<QueryBusinessGuidesListData> listObjs) {
		mLayoutInflater = LayoutInflater.from(context);
		mListData = new ArrayList<QueryBusinessGuidesListData>();
		if (listObjs != null)
			mListData.addAll(listObjs);
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; reused rows still look up item_content on each call.
			convertView = mLayoutInflater.inflate(R.layout.inner_custom_listitem, null);
		}
		((TextView) convertView.findViewById(R.id.item_content)).setText(mListData.get(position).mItemText);
		return convertView;
	}

	/**
	 * Serializable for passing in a Bundle; serializing succeeds only if every CustomListData in
	 * mItemList is serializable as well.
	 */
	public static class QueryBusinessGuidesListData implements Serializable {
		private static final long serialVersionUID = -4817346190250412781L;

		public String mItemText = null;
		// 分组下的业务，不为null
		public ArrayList<CustomListData> mItemList = null;
		public int mItemType = 0;

		public QueryBusinessGuidesListData(String text, ArrayList<CustomListData> items, int type) {
			mItemText = text;
			// Replacing null with an empty list lets readers iterate without a null check; because
			// the field is public, this holds only until it is reassigned.
			mItemList = items != null ? items : new ArrayList<CustomListData>();
			mItemType = type;
		}
	}
}
