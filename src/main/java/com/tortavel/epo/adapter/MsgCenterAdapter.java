/*
 * Shows message-center entries in an ExpandableListView where each message is a group row and no
 * group has children, so expanding a row only changes how that row is drawn. The adapter keeps its
 * own list. The constructor fills it, setMsgData replaces it and appendMsgData extends it; both
 * setters call notifyDataSetChanged so the list redraws. getGroupView inflates a row once and
 * caches its views in a ViewHolder stored as the view's tag. On every call it rebinds the text,
 * the unread mark and the expanded or collapsed look.
 */
package com.tortavel.epo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavel.epo.R;

import java.util.ArrayList;

public class MsgCenterAdapter extends BaseExpandableListAdapter {
	/**
	 * The adapter's own copy of the entries; the constructor and setters copy references in, so
	 * later changes to a caller's list do not reach the adapter.
	 */
	private ArrayList<MsgCenterData> mMsgData = null;
	private Context mContext = null;
	private LayoutInflater mLayoutInflater;

	public MsgCenterAdapter(Context context, ArrayList<MsgCenterData> data) {
		mContext = context;
		mMsgData = new ArrayList<MsgCenterData>();
		mLayoutInflater = LayoutInflater.from(mContext);
		if (null != data) {
			mMsgData.addAll(data);
		}
	}

	/**
	 * Replaces all entries; unlike the constructor, it needs a non-null list.
	 */
	public void setMsgData(ArrayList<MsgCenterData> data) {
		mMsgData.clear();
		mMsgData.addAll(data);
		notifyDataSetChanged();
	}

	public void appendMsgData(ArrayList<MsgCenterData> data) {
		mMsgData.addAll(data);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView msgTitle;
		TextView msgTime;
		TextView msgContent;
		ImageView expandImg;
		ImageView isreadImg;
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
	 * Returning 0 makes every group childless; the message body lives in the group row itself and
	 * is shown only while the group is expanded.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (groupPosition < 0 || groupPosition >= mMsgData.size()) {
			return null;
		}
		return mMsgData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mMsgData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = mLayoutInflater.inflate(
					R.layout.inner_msgcenter_groupitem, null);
			holder = new ViewHolder();
			holder.msgTitle = (TextView) convertView
					.findViewById(R.id.msg_title);
			holder.msgTime = (TextView) convertView
					.findViewById(R.id.msg_sendtime);
			holder.msgContent = (TextView) convertView
					.findViewById(R.id.msg_content);
			holder.expandImg = (ImageView) convertView
					.findViewById(R.id.img_expand);
			holder.isreadImg = (ImageView) convertView
					.findViewById(R.id.img_isread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// mobile and isRead are compared with equals, so both must be non-null for every entry.
		MsgCenterData data = mMsgData.get(groupPosition);
		holder.msgTitle.setText(data.title);
		holder.msgTime.setText(data.sendTimeStr);
		holder.msgContent.setText(data.msg);
		// mobile 为 88888 的消息不显示未读标记
		if(data.mobile.equals("88888")){
			holder.isreadImg.setVisibility(View.INVISIBLE);
		}else if (data.isRead.equals("0")) {
			holder.isreadImg.setVisibility(View.VISIBLE);
		} else {
			holder.isreadImg.setVisibility(View.INVISIBLE);
		}
		// 控制显示向上还是向下的箭头
		if (isExpanded) {
			holder.expandImg
					.setImageResource(R.drawable.expandlist_icon_two);
			// 右边箭头显示，内容显示
			holder.msgContent.setVisibility(View.VISIBLE);
		} else {
			holder.expandImg
					.setImageResource(R.drawable.expandlist_icon_one);
			// 右边箭头显示，内容隐藏
			holder.msgContent.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	public static class MsgCenterData {
		public String mobile;
		public String title; // 标题
		public String msg; // 消息
		public String sendTimeStr; // 发送时间
		public long id; // id
		public String isRead; // 0：消息未读

		/**
		 * Argument order differs from field order: the second argument becomes sendTimeStr and the
		 * third becomes msg.
		 */
		public MsgCenterData(String title, String time, String context,
				String mobile, long id, String isreadString) {
			this.title = title;
			this.msg = context;
			this.sendTimeStr = time;
			this.mobile = mobile;
			this.id = id;
			this.isRead = isreadString;
		}
	}

}
