/*
 * Wraps an ExpandableListView and an empty-state TextView from an inflated layout, styling the
 * list once in the constructor and forwarding adapter, listener and group calls to it. The API 9
 * and API 14 calls sit in small @TargetApi helpers that run only behind SDK_INT checks, so older
 * devices never reach methods they lack.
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

public class CustomExpandableListView extends LinearLayout {

    private Context mContext;
    private ExpandableListView mExpandableListView;
    private TextView mEmptyTips;

    /**
     * Private overload taking the list, so it does not clash with this layout's own
     * setOverScrollMode(int).
     */
    @TargetApi(9)
    private void setOverScrollMode(ExpandableListView o, int mode) {
        o.setOverScrollMode(mode);
    }

    /**
     * The two-argument expandGroup animates the expansion and exists from API 14.
     */
    @TargetApi(14)
    private boolean expandGroup(ExpandableListView o, int groupPos) {
        return o.expandGroup(groupPos, true);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_expandablelistview, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        mExpandableListView = (ExpandableListView) view.findViewById(R.id.normal_elv);
        mEmptyTips = (TextView) view.findViewById(R.id.empty_view);

        // The list shows mEmptyTips in its place while the adapter has no items.
        mExpandableListView.setEmptyView(mEmptyTips);
        mExpandableListView.setScrollbarFadingEnabled(false);// 滚动条淡入淡出关闭
        mExpandableListView.setVerticalScrollBarEnabled(false);// 消除ListView的滚动条

        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(mExpandableListView, OVER_SCROLL_NEVER);// 关闭过度滚动模式
        }

        // A transparent indicator hides the group arrow, and a transparent divider 5 dp high
        // leaves a gap between rows.
        mExpandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.transparent_background));// 全透明
        mExpandableListView.setDivider(getResources().getDrawable(R.drawable.transparent_background));
        mExpandableListView.setDividerHeight(DensityUtil.dp2px(5f));

        addView(view);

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

        // Below API 14 groups expand without animation.
        if (Build.VERSION.SDK_INT >= 14)
            return expandGroup(mExpandableListView, groupPos);
        else
            return mExpandableListView.expandGroup(groupPos);
    }

    public boolean isGroupExpanded(int groupPos) {

        return mExpandableListView.isGroupExpanded(groupPos);
    }

    /**
     * Sets only the empty-state text; its visibility stays under the list's empty-view handling.
     */
    public void setEmptyInfo(CharSequence str) {
        mEmptyTips.setText(str);
    }

    public void setEmptyInfo(int resId) {
        mEmptyTips.setText(resId);
    }
}
