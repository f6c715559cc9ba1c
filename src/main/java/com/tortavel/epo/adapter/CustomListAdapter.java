/*
 * Feeds a ListView from a private copy of CustomListData items, inflating inner_custom_listitem
 * rows and binding only each item's text. The constructor and setListData copy the caller's list,
 * so later changes to that list show only after setListData is called again, which also redraws
 * the view.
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
 * 自定义ListView
 */
public class CustomListAdapter extends BaseAdapter {
	/**
	 * Owned copy of the rows; never null, filled by the constructor and replaced by setListData.
	 */
	private ArrayList<CustomListData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;
	
	public CustomListAdapter (Context context, ArrayList<CustomListData> listObjs) {
		mContext = context;
		mListData = new ArrayList<CustomListData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		
		if (listObjs != null)
			mListData.addAll(listObjs);
	}
	
	
	/**
	 * Clears and refills the copy, then notifies the view; a null argument makes addAll throw, so
	 * pass an empty list to clear the rows.
	 */
	public void setListData(ArrayList<CustomListData> listobjs){
		mListData.clear();
		mListData.addAll(listobjs);
		notifyDataSetChanged();
	}
	

	public int getCount() {
		return mListData.size();
	}

	public Object getItem(int position) {
		if (position >= 0 && position < mListData.size())
			return mListData.get(position);
		else
			return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled row brings its ViewHolder in its tag; only the text is rebound here, and the
	 * image view is looked up but left as the layout set it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.inner_custom_listitem, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.itemText = (TextView)convertView.findViewById(R.id.item_content);
			viewHolder.itemImage = (ImageView)convertView.findViewById(R.id.img_expand);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CustomListData data = mListData.get(position);
		viewHolder.itemText.setText(data.mItemText);
		
		return convertView;
	}
	
	
	/**
	 * 用来保存控件实例，避免重复去定位精度高，但性能较差的findViewById
	 */
	private class ViewHolder {
		TextView itemText;
		ImageView itemImage;
	}
	
	
	/**
	 * One row's data: the text shown by this adapter plus an action class, type, image id and
	 * optional url for whoever handles the item; Serializable so a whole row can be stored or
	 * passed as one value.
	 */
	public static class CustomListData implements Serializable{
		
		private static final long serialVersionUID = -2660206912793535564L;
		
		public String mItemText = null;
		public Class<?> mItemAction = null;
		public int mItemType = 0;
		public int mItemImg = 0;
		public String mItemUrl = null;
		
		public CustomListData(String text, Class<?> action, int type, int img) {
			mItemText = text;
			mItemAction = action;
			mItemType = type;
			mItemImg = img;
		}
		
		public CustomListData(String text, Class<?> action, int type, int img, String url) {
			mItemText = text;
			mItemAction = action;
			mItemType = type;
			mItemImg = img;
			this.mItemUrl = url;
		}
	}

}
