/*
 * Shows each entry as one text row; the constructor copies the given list, with null giving an
 * empty list, so later changes to the caller's list do not reach the adapter.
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

/**
 * 业务进展列表：每行显示“业务名称：办理状态”
 */
public class ProgessListAdapter extends BaseAdapter {
	private ArrayList<ProgessListData> mListData;
	private LayoutInflater mLayoutInflater;

	public ProgessListAdapter(Context context, ArrayList<ProgessListData> listObjs) {
		mLayoutInflater = LayoutInflater.from(context);
		mListData = new ArrayList<ProgessListData>();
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
			// Inflated without a parent, so the item root's layout params are dropped; rows are
			// reused, but item_content is looked up on every call.
			convertView = mLayoutInflater.inflate(R.layout.inner_custom_listitem, null);
		}
		ProgessListData data = mListData.get(position);
		((TextView) convertView.findViewById(R.id.item_content)).setText(data.mItemText + "：" + data.mItemState);
		return convertView;
	}

	/**
	 * Serializable so entries can be put into an Intent or Bundle.
	 */
	public static class ProgessListData implements Serializable {
		private static final long serialVersionUID = 5470390126398147046L;

		// 业务名称
		public String mItemText = null;
		// 办理状态
		public String mItemState = null;

		public ProgessListData(String text, String state) {
			mItemText = text;
			mItemState = state;
		}
	}
}
