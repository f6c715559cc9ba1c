/*
 * Shows a two-sided message list in a ListView: each CustomServiceListData holds a text and a
 * sender type, and getView puts the bubble on the right with the right image for TYPE_MSG_FORM_ME
 * and on the left with the left image for every other type. Messages are appended with
 * addListData, which does not notify the list, so the caller must call notifyDataSetChanged
 * afterwards to see them.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortavel.epo.R;

import java.util.ArrayList;

/**
 * 自定义ListView
 */
public class CustomServiceListAdapter extends BaseAdapter {
	private ArrayList<CustomServiceListData> mListData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;
	
	public CustomServiceListAdapter (Context context, ArrayList<CustomServiceListData> listObjs) {
		mContext = context;
		mListData = new ArrayList<CustomServiceListData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		
		if (listObjs != null)
			mListData.addAll(listObjs);
	}
	
	
	/**
	 * Appends one message to the end of the owned list without redrawing.
	 */
	public void addListData(CustomServiceListData listobjs){
		mListData.add(listobjs);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.inner_customservice_listitem, null);
			
			viewHolder = new ViewHolder();
			
			viewHolder.itemText = (TextView)convertView.findViewById(R.id.msg);
            viewHolder.rightImg = (ImageView)convertView.findViewById(R.id.me);
            viewHolder.leftImg = (ImageView)convertView.findViewById(R.id.cs);
            viewHolder.msgLayout = (RelativeLayout)convertView.findViewById(R.id.msg_layout);
            
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		CustomServiceListData data = mListData.get(position);
		viewHolder.itemText.setText(data.mItemText);
        // Both branches set the background, both image visibilities and both gravities, because a
        // recycled row may still carry the other side's layout; a type of 0 or TYPE_MSG_FORM_CS
        // takes the left branch.
        if(data.mItemType == CustomServiceListData.TYPE_MSG_FORM_ME){
        	viewHolder.itemText.setBackgroundResource(R.drawable.customerservice_me_bg_nine);
        	viewHolder.rightImg.setVisibility(View.VISIBLE);
        	viewHolder.msgLayout.setGravity(Gravity.RIGHT);
        	
        	// INVISIBLE keeps the hidden image's space in the layout, unlike GONE.
        	viewHolder.leftImg.setVisibility(View.INVISIBLE);
        	viewHolder.itemText.setGravity(Gravity.RIGHT);
        } else {
        	viewHolder.itemText.setBackgroundResource(R.drawable.customerservice_other_bg_nine);
        	viewHolder.rightImg.setVisibility(View.INVISIBLE);
        	viewHolder.leftImg.setVisibility(View.VISIBLE);
        	viewHolder.itemText.setGravity(Gravity.LEFT);
        	viewHolder.msgLayout.setGravity(Gravity.LEFT);
        }
		return convertView;
	}
	
	
	/**
	 * 用来保存控件实例，避免重复去定位精度高，但性能较差的findViewById
	 */
	private class ViewHolder {
		TextView itemText;
		ImageView rightImg;
		ImageView leftImg;
		RelativeLayout msgLayout;
	}
	
	
	/**
	 * Plain message record; mItemType is compared only against TYPE_MSG_FORM_ME, so any other
	 * value renders as a left-hand message.
	 */
	public static class CustomServiceListData{
		public static final int TYPE_MSG_FORM_ME = 1;
		public static final int TYPE_MSG_FORM_CS = 2;
		
		public String mItemText = null;
		public int mItemType = 0;
		
		public CustomServiceListData(String text, int type) {
			mItemText = text;
			mItemType = type;
		}
	}

}
