/*
 * Gives an ExpandableListView the pull-to-refresh header and load-more footer of XListView by
 * delegating to one XListView.Pull. Each public setter forwards to it, and every touch event
 * passes through it before the normal list handling.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ExpandableListView，头部与底部同XListView。
 */
public class XExpandableListView extends ExpandableListView {

    public interface IXListViewListener extends XListView.IXListViewListener {
    }

    private final XListView.Pull mPull;

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Pull adds the header and footer as soon as it is created, before any adapter is set.
        mPull = new XListView.Pull(this);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPull.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mPull.setPullLoadEnable(enable);
    }

    public void setXListViewListener(IXListViewListener l) {
        // The listener is stored in Pull's package-visible field, and Pull calls it for refresh
        // and load-more.
        mPull.mListener = l;
    }

    public void stopRefresh() {
        mPull.stopRefresh();
    }

    public void stopLoadMore() {
        mPull.stopLoadMore();
    }

    public void setRefreshTime(String time) {
        mPull.setRefreshTime(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull only watches the event; the list still scrolls and expands as usual, and Pull's
        // state does not change the return value.
        mPull.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}
