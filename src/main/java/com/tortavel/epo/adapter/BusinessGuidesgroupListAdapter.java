/*
 * Lists business-guide entries and shows only each entry's name in the row layout. The introduce
 * text travels with each entry but is not drawn in the row. Rows live in a private copy that
 * setListData replaces as a whole, and row views are recycled through a holder stored in the
 * view's tag.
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

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 办理指南列表适配
 */
public class BusinessGuidesgroupListAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy; a null list given to the constructor leaves it empty.
	 */
	private ArrayList<BusinessGuideDetailData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;

	public BusinessGuidesgroupListAdapter(Context context,
			ArrayList<BusinessGuideDetailData> msgs) {
		mContext = context;
		mListData = new ArrayList<BusinessGuideDetailData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (msgs != null) {
			mListData.addAll(msgs);
		}
	}

	/**
	 * The argument must not be null, because addAll throws on null. Any previous rows are dropped
	 * before the redraw.
	 */
	public void setListData(ArrayList<BusinessGuideDetailData> msgs) {
		mListData.clear();
		mListData.addAll(msgs);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		if (position >= 0 && position < mListData.size()) {
			return mListData.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView itemText;
		ImageView itemImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Only a new row is inflated; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.inner_custom_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.itemText = (TextView) convertView
					.findViewById(R.id.item_content);
			viewHolder.itemImage = (ImageView) convertView
					.findViewById(R.id.img_expand);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the text is set for each row, so the image view keeps whatever the layout gives it.
		BusinessGuideDetailData data = mListData.get(position);
		viewHolder.itemText.setText(data.name);
		return convertView;
	}

	/**
	 * Serializable, so an entry can be stored in a Bundle as a serializable extra.
	 */
	public static class BusinessGuideDetailData implements Serializable {
		/**
		 * 序列号
		 **/
		private static final long serialVersionUID = 2271421275104199242L;

		public String name;
		public String introduce;

		public BusinessGuideDetailData(String name, String introduce) {
			this.name = name;
			this.introduce = introduce;
		}
	}
}
