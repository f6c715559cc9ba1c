/*
 * Puts two list views, inflated from one layout, inside a vertical scroll view so that both scroll
 * together as one page. The constructor builds the two lists and gives them the same look. The
 * public methods then pass calls to the first list only: its adapter, click listener, last visible
 * position and selection. None of these calls reach the second list.
 */
package com.tortavel.epo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tortavel.epo.R;

/**
 * 带有多个listview的组件
 * 
 */
public class DoubleListView extends ScrollView {

	private ScrollListView mListView1;// 用于显示左边列表
	private ScrollListView mListView2;// 用于显示右边列表
	private Context mContext;

	/**
	 * 更改overscrll模式
	 * 
	 * @param v
	 * @param mode
	 */
	@TargetApi(9)
	private void setOverScrollMode(ListView v,int mode) {
		v.setOverScrollMode(mode);
	}

	public DoubleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The layout is inflated without a parent, so its layout params are set by hand here. At
		// the end of the constructor it is added as the scroll view's single child.
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_double_scroll_listview, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mListView1 = (ScrollListView) view.findViewById(R.id.content_list1);
		mListView2 = (ScrollListView) view.findViewById(R.id.content_list2);
		/**
		 * 屏蔽掉ListView的滚动指示器，否则会一直闪，2个listview闪的观感效果很不好
		 */
		mListView1.setScrollbarFadingEnabled(false);
		mListView2.setScrollbarFadingEnabled(false);
		mListView1.setVerticalScrollBarEnabled(false);
		mListView2.setVerticalScrollBarEnabled(false);
		// setOverScrollMode exists only from API 9, so the call goes through the annotated helper
		// and runs only behind this version check.
		if (Build.VERSION.SDK_INT >= 9) {
			// 取消在Android 2.3版中的按压效果
			setOverScrollMode(mListView1, View.OVER_SCROLL_NEVER);
			setOverScrollMode(mListView2, View.OVER_SCROLL_NEVER);
		}
		// A transparent selector keeps pressed rows from drawing a highlight in either list.
		mListView1.setSelector(getResources().getDrawable(R.drawable.transparent_background));
		mListView2.setSelector(getResources().getDrawable(R.drawable.transparent_background));
		addView(view);
	}

	/**
	 * 设置mlistview1的adapter 左边
	 * 
	 * @param adapter
	 */
	public void setAdapter(ListAdapter adapter) {
		mListView1.setAdapter(adapter);
	}

	/**
	 * 设置mlistview1的点击事件 左边
	 * 
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView1.setOnItemClickListener(listener);
	}

	/**
	 * 最后一条显示的位置
	 * 
	 * 
	 */
	public int getLastVisiblePosition() {
		// Only the first list is asked, so the second list's scroll state is never reflected here.
		return mListView1.getLastVisiblePosition();
	}

	/**
	 * 设置加载的脚标
	 * 
	 * 
	 */
	public void setSelection(int position) {
		mListView1.setSelection(position);
	}
}
