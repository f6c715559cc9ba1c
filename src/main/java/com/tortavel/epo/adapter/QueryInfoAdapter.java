/*
 * Shows a list of CustomListData entries, each as an icon next to a marquee text, inside a
 * background that is shaped to match the row's place in the list. The adapter keeps the caller's
 * list itself, and setData refills that list in place.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tortavel.epo.R;
import com.tortavel.epo.adapter.CustomListAdapter.CustomListData;
import com.tortavel.epo.widget.MarqueeTextView;

import java.util.ArrayList;

public class QueryInfoAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CustomListData> data;

	public QueryInfoAdapter(Context context, ArrayList<CustomListData> queryList) {
		this.mContext = context;
		data = queryList;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int arg0) {
		return data.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Null or empty input leaves the current rows untouched; the copy guards against item being
	 * the adapter's own list, which clear() would otherwise empty before the re-add.
	 */
	public void setData(ArrayList<CustomListData> item) {
		if (item != null) {
			if (item.size() != 0) {

				ArrayList<CustomListData> copy = new ArrayList<CustomListData>(item);
				data.clear();
				data.addAll(copy);
				notifyDataSetChanged();
			}
		}
	}

	private class ViewHolder {
		LinearLayout itemLayout;
		ImageView itemImage;
		MarqueeTextView itemText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		int i = position;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_queryinfo_list, null);
			vh = new ViewHolder();
			vh.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.item_queryinfo_layout);
			vh.itemText = (MarqueeTextView) convertView
					.findViewById(R.id.item_queryinfo_text);
			vh.itemImage = (ImageView) convertView
					.findViewById(R.id.item_queryinfo_img);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// The background depends on position: three rows get top, middle and bottom. A single row
		// gets the top background, because position 0 is tested first.
		if (i == 0) {
			vh.itemLayout.setBackgroundResource(R.drawable.query_list_top);
		} else if (i == data.size() - 1) {
			vh.itemLayout.setBackgroundResource(R.drawable.query_list_bottom);
		} else {
			vh.itemLayout.setBackgroundResource(R.drawable.query_list_middle);
		}

		CustomListData item = data.get(position);

		// Recycled views keep the previous row's text and icon, so an empty text clears both, with
		// resource 0 removing the icon background.
		if (item.mItemText.length() > 0) {
			vh.itemText.setText(item.mItemText);
			vh.itemImage.setBackgroundResource(item.mItemImg);
		} else {
			vh.itemText.setText("");
			vh.itemImage.setBackgroundResource(0);
		}

		return convertView;
	}

}
