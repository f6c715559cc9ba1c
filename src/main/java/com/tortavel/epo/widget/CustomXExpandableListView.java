/*
 * Wraps an XExpandableListView with an empty-state TextView, enabling its pull refresh and pull
 * load modes at construction and styling it with the long_split divider. Refresh-related calls
 * pass straight to the inner list, as do adapter, listener and group calls. Animated group
 * expansion is used on API 14 and above.
 */
package com.tortavel.epo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.until.DensityUtil;

public class CustomXExpandableListView extends LinearLayout {

    private Context mContext;
    /**
     * Typed as XExpandableListView for its refresh methods; it is also passed to helpers taking
     * ExpandableListView, so it must extend that class.
     */
    private XExpandableListView mExpandableListView;
    private TextView mEmptyTips;

    @TargetApi(9)
    private void setOverScrollMode(ExpandableListView o, int mode) {
        o.setOverScrollMode(mode);
    }

    @TargetApi(14)
    private boolean expandGroup(ExpandableListView o, int groupPos) {
        return o.expandGroup(groupPos, true);
    }

    public CustomXExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_xexpandablelistview, null);
        // Width fills the parent while height wraps the content.
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));

        mExpandableListView = (XExpandableListView) view.findViewById(R.id.normal_elv);
        mEmptyTips = (TextView) view.findViewById(R.id.empty_view);

        mExpandableListView.setEmptyView(mEmptyTips);
        // Both modes start enabled; setPullEnable turns them on or off together.
        mExpandableListView.setPullRefreshEnable(true);
        mExpandableListView.setPullLoadEnable(true);
        mExpandableListView.setScrollbarFadingEnabled(false);// 滚动条淡入淡出关闭
        mExpandableListView.setVerticalScrollBarEnabled(false);// 消除ListView的滚动条

        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(mExpandableListView, OVER_SCROLL_NEVER);// 关闭过度滚动模式
        }

        mExpandableListView.setGroupIndicator(getResources().getDrawable(
                R.drawable.transparent_background));// 全透明
        // Dividers use the visible long_split drawable rather than a transparent one, still 5 dp
        // high.
        mExpandableListView.setDivider(getResources().getDrawable(R.drawable.long_split));
        mExpandableListView.setDividerHeight(DensityUtil.dp2px(5f));

        addView(view);

    }

    public void setXListViewListener(XExpandableListView.IXListViewListener l) {
        mExpandableListView.setXListViewListener(l);
    }

    /**
     * The string is passed on unchanged; any formatting is up to the caller.
     */
    public void setRefreshTime(String time) {
        mExpandableListView.setRefreshTime(time);
    }

    public void stopRefresh() {
        mExpandableListView.stopRefresh();
    }

    public void stopLoadMore() {
        mExpandableListView.stopLoadMore();
    }

    /**
     * After construction the two modes cannot be toggled separately through this wrapper.
     */
    public void setPullEnable(boolean enable) {
        mExpandableListView.setPullRefreshEnable(enable);
        mExpandableListView.setPullLoadEnable(enable);
    }

    public void setAdapter(ExpandableListAdapter adapter) {

        mExpandableListView.setAdapter(adapter);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {

        mExpandableListView.setOnItemClickListener(l);
    }

    public void setOnGroupExpandListener(ExpandableListView.OnGroupExpandListener l) {

        mExpandableListView.setOnGroupExpandListener(l);
    }

    public void setOnGroupCollapseListener(ExpandableListView.OnGroupCollapseListener l) {

        mExpandableListView.setOnGroupCollapseListener(l);
    }

    public boolean collapseGroup(int groupPos) {

        return mExpandableListView.collapseGroup(groupPos);
    }

    public boolean expandGroup(int groupPos) {

        // API 14 and up expands with animation; earlier versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= 14)
            return expandGroup(mExpandableListView, groupPos);
        else
            return mExpandableListView.expandGroup(groupPos);
    }

    public boolean isGroupExpanded(int groupPos) {

        return mExpandableListView.isGroupExpanded(groupPos);
    }

    public void setEmptyInfo(CharSequence str) {
        mEmptyTips.setText(str);
    }

    public void setEmptyInfo(int resId) {
        mEmptyTips.setText(resId);
    }

}
