/*
 * Binds rows of an image and a text, reusing recycled rows through a ViewHolder stored as the view
 * tag. The constructor copies the given list into its own ArrayList, with null giving an empty
 * list, so later changes to the caller's list are not shown.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavel.epo.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 节能小贴士列表：每行一张图（"img"，drawable资源id）和一段文字（"text"）
 */
public class EnergyContentListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> mListData;
	private LayoutInflater mLayoutInflater;

	public EnergyContentListAdapter(Context context, ArrayList<HashMap<String, Object>> listData) {
		mLayoutInflater = LayoutInflater.from(context);
		mListData = new ArrayList<HashMap<String, Object>>();
		if (listData != null)
			mListData.addAll(listData);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with the parent so the item's layout params apply, but not attached, as an
			// adapter must return a detached view.
			convertView = mLayoutInflater.inflate(R.layout.energy_content_list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.energy_item_img);
			viewHolder.itemText = (TextView) convertView.findViewById(R.id.energy_item_text);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> data = mListData.get(position);
		// Each map needs "img" as an Integer resource id and "text" as a String; a missing "img"
		// makes the unboxing throw a NullPointerException.
		viewHolder.itemImage.setImageResource((Integer) data.get("img"));
		viewHolder.itemText.setText((String) data.get("text"));
		return convertView;
	}

	private class ViewHolder {
		ImageView itemImage;
		TextView itemText;
	}
}
