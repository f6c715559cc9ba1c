/*
 * Feeds an expandable list made only of group rows. Each ProcessDetailData becomes one group row
 * showing a numbered title, and its content text appears inside that same row when the group is
 * expanded, so no child rows are ever produced. The adapter keeps its own list, which the
 * constructor fills and setMsgData replaces as a whole. The fixed mCurrIndex picks the one row
 * drawn as the current step, with a highlighted title background and white arrows.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavel.epo.R;

import java.util.ArrayList;

public class ProcessDetailAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mLayoutInflater;
	private ArrayList<ProcessDetailData> mMsgData = null;
	private Context mContext = null;
	/**
	 * Position of the highlighted group; the default -1 matches no position, so no row is
	 * highlighted.
	 */
	private int mCurrIndex = -1;

	private class ViewHolder {
		TextView msgTitle;
		TextView msgContent;
		ImageView expandImg;
		View bgTitle;
		View line;
	}

	public ProcessDetailAdapter(Context context, ArrayList<ProcessDetailData> msgData) {
		this(context, msgData, -1);
	}

	public ProcessDetailAdapter(Context context,
			ArrayList<ProcessDetailData> msgData, int nCurrIndex) {
		super();

		mContext = context;

		// The caller's list is copied into a new list, so later adds or removals on the caller's
		// list do not change what is shown until setMsgData is called.
		mMsgData = new ArrayList<ProcessDetailData>();

		mLayoutInflater = LayoutInflater.from(mContext);

		mCurrIndex = nCurrIndex;

		if (msgData != null) {
			mMsgData.addAll(msgData);
		}
	}

	/**
	 * Replaces all rows, and an empty list clears them; data must not be null, because addAll
	 * throws a NullPointerException on null.
	 */
	public void setMsgData(ArrayList<ProcessDetailData> data) {
		mMsgData.clear();
		mMsgData.addAll(data);
		notifyDataSetChanged();
	}
	
	public static class ProcessDetailData {

		public String mMsgTitle;

		public String mMsgContext;

		public ProcessDetailData(final String title, final String context) {
			mMsgTitle = title;
			mMsgContext = context;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * Zero children per group means the list never asks getChildView for rows; expanding a group
	 * only changes how getGroupView draws it.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object obj = null;
		// Out-of-range positions yield null instead of an exception.
		if ( groupPosition >= 0 && groupPosition < mMsgData.size() ) {
			obj = mMsgData.get(groupPosition);
		}
		return obj;
	}

	@Override
	public int getGroupCount() {
		return mMsgData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.inner_progessdetail_groupitem, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			holder = new ViewHolder();
			holder.msgTitle = (TextView) convertView.findViewById(R.id.title);
			holder.msgContent = (TextView) convertView
					.findViewById(R.id.content);
			holder.expandImg = (ImageView) convertView.findViewById(R.id.img_expand);
			holder.bgTitle = convertView.findViewById(R.id.title_bg);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ProcessDetailData item = mMsgData.get(groupPosition);

		// Numbering is one-based: group 0 with title "Meter check" is shown as "1、Meter check".
		holder.msgTitle.setText((groupPosition + 1) + "、"
				+ item.mMsgTitle);

		holder.msgContent.setText(item.mMsgContext);
		
		if(mCurrIndex==groupPosition){
			holder.bgTitle.setBackgroundResource(R.drawable.btn_normal_drawable);
		}else{
			holder.bgTitle.setBackgroundResource(R.drawable.white_background);
		}
		
		// The divider under the content appears only on an expanded row that is not the current
		// one.
		if(mCurrIndex!=groupPosition&&isExpanded){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}

		// Arrow direction follows expansion and colour follows the highlight; for example, the
		// current group when collapsed gets the white up arrow.
		if ( isExpanded ) {
			holder.msgContent.setVisibility(View.VISIBLE);
			if (mCurrIndex == groupPosition) {
				holder.expandImg.setImageResource(R.drawable.down_arrow_white);
			} else {
				holder.expandImg.setImageResource(R.drawable.down_arrow_black);
			}
		} else {
			holder.msgContent.setVisibility(View.GONE);
			if (mCurrIndex == groupPosition) {
				holder.expandImg.setImageResource(R.drawable.up_arrow_white);
			} else {
				holder.expandImg.setImageResource(R.drawable.up_arrow_black);
			}
		}
		return convertView;
	}

	/**
	 * Ids are positions, which shift when setMsgData replaces the rows.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

}
