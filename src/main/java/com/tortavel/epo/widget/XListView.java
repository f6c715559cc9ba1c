/*
 * A ListView with a header that stretches as the user drags down at the top and a footer that
 * loads more when tapped or dragged up at the bottom. All of this lives in the nested Pull class,
 * which XExpandableListView shares: the list forwards every touch to Pull, and Pull resizes the
 * header, switches the hint texts and calls the listener. The refreshing and loading flags stay
 * set until the owner calls stopRefresh or stopLoadMore, and no new refresh or load starts while
 * its flag is set.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavel.epo.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。头部占列表第0行，
 * 所以列表项的position比数据下标大1。
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final Pull mPull;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPull = new Pull(this);
    }

    public void setPullLoadEnable(boolean enable) {
        mPull.setPullLoadEnable(enable);
    }

    /**
     * The listener is called on the UI thread from within touch or click handling; it should start
     * its work and later call stopRefresh or stopLoadMore.
     */
    public void setXListViewListener(IXListViewListener l) {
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
        // Pull sees each event first, then the list handles it normally.
        mPull.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * 头部、底部与拖动处理，XListView与XExpandableListView共用。
     */
    static class Pull implements View.OnClickListener {
        // 拖动距离与头部伸出高度之比
        private static final float OFFSET_RADIO = 1.8f;

        /**
         * Either kind of list; Pull only reads its visible positions and count and adds the header
         * and footer to it.
         */
        private final ListView mList;
        private final View mHeaderContainer;
        private final View mHeaderProgress;
        private final TextView mHeaderHint;
        private final TextView mHeaderTime;
        // 头部完全伸出的高度，伸出超过它松手即刷新
        private final int mHeaderHeight;
        private final View mFooterContent;
        private final View mFooterProgress;
        private final TextView mFooterHint;

        /**
         * Package-visible so that both list classes can set it.
         */
        IXListViewListener mListener;
        private boolean mEnablePullRefresh = true;
        private boolean mEnablePullLoad;
        private boolean mRefreshing;
        private boolean mLoading;
        /**
         * -1 means no gesture is being tracked; ACTION_MOVE then takes the current Y as its start.
         */
        private float mLastY = -1;
        // 在列表底部向上拖动的距离
        private float mPullUp;

        Pull(ListView list) {
            mList = list;
            LayoutInflater inflater = LayoutInflater.from(list.getContext());

            View header = inflater.inflate(R.layout.xlistview_header, list, false);
            mHeaderContainer = header.findViewById(R.id.xlistview_header_container);
            mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
            mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
            mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
            // The full-out height comes from the content view's layout height, so the layout must
            // give that view a fixed pixel height; the container's own height is what grows and
            // shrinks.
            mHeaderHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
            // The header is not selectable and takes position 0, which shifts item positions by
            // one.
            list.addHeaderView(header, null, false);

            View footer = inflater.inflate(R.layout.xlistview_footer, list, false);
            mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
            mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
            mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
            footer.setOnClickListener(this);
            list.addFooterView(footer, null, false);
            // The footer content stays hidden until the owner enables loading.
            setPullLoadEnable(false);
        }

        void setPullRefreshEnable(boolean enable) {
            mEnablePullRefresh = enable;
            // INVISIBLE keeps the header in the layout while only hiding it.
            mHeaderContainer.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        }

        void setPullLoadEnable(boolean enable) {
            mEnablePullLoad = enable;
            // GONE collapses the footer content, so a disabled footer takes no space.
            mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

        void setRefreshTime(String time) {
            mHeaderTime.setText("最近更新：" + time);
        }

        void stopRefresh() {
            // Only acts while a refresh is running; afterwards the header collapses to 0 and the
            // hint returns to the pull text.
            if (mRefreshing) {
                mRefreshing = false;
                mHeaderProgress.setVisibility(View.GONE);
                setHeaderHeight(0);
            }
        }

        void stopLoadMore() {
            // Only acts while a load is running; the hint returns to the tap text.
            if (mLoading) {
                mLoading = false;
                mFooterProgress.setVisibility(View.GONE);
                mFooterHint.setText("查看更多");
            }
        }

        @Override
        public void onClick(View v) {
            startLoadMore();
        }

        private void startLoadMore() {
            // Ignores taps and pulls while loading is disabled or a load is already running, so
            // onLoadMore is never called twice at once.
            if (!mEnablePullLoad || mLoading)
                return;
            mLoading = true;
            mFooterProgress.setVisibility(View.VISIBLE);
            mFooterHint.setText("正在加载...");
            if (mListener != null)
                mListener.onLoadMore();
        }

        private int headerHeight() {
            return mHeaderContainer.getLayoutParams().height;
        }

        private void setHeaderHeight(int height) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
            // Negative heights clamp to 0. Unless a refresh is running, the hint changes to the
            // release text once the header is stretched past its full height.
            lp.height = Math.max(height, 0);
            mHeaderContainer.setLayoutParams(lp);
            if (!mRefreshing)
                mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
        }

        private boolean atBottom() {
            // The count includes the header and footer, so this holds once the footer row is
            // visible.
            return mList.getLastVisiblePosition() >= mList.getCount() - 1;
        }

        void onTouchEvent(MotionEvent ev) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mPullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1)
                    mLastY = ev.getRawY();
                // Positive deltaY means the finger moved down; mLastY is updated every move, so
                // each step uses only the distance since the previous event.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only when the first row is visible and the finger
                // moves down or the header is already out; dividing by 1.8 means a 180 px drag
                // stretches it by 100 px, and moving up shrinks it again.
                if (mEnablePullRefresh && mList.getFirstVisiblePosition() == 0
                        && (headerHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：头部随手指伸出
                    setHeaderHeight((int) (headerHeight() + deltaY / OFFSET_RADIO));
                } else if (mEnablePullLoad && atBottom() && !mLoading) {
                    // Upward moves give a negative deltaY, so subtracting adds them up; the total
                    // stays at 0 or above.
                    mPullUp = Math.max(mPullUp - deltaY, 0);
                    // With a full-out header height of 60, the release text appears after more
                    // than 108 px of upward drag.
                    mFooterHint.setText(mPullUp / OFFSET_RADIO > mHeaderHeight ? "松开载入更多" : "查看更多");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing mLastY makes the next gesture start fresh even if its DOWN event never
                // reaches this code.
                mLastY = -1;
                if (headerHeight() > 0) {
                    // A refresh starts only if the header was released past its full height and no
                    // refresh is already running; a shorter pull simply collapses.
                    if (mEnablePullRefresh && !mRefreshing && headerHeight() > mHeaderHeight) {
                        mRefreshing = true;
                        mHeaderProgress.setVisibility(View.VISIBLE);
                        mHeaderHint.setText("正在刷新...");
                        if (mListener != null)
                            mListener.onRefresh();
                    }
                    // 刷新中停在完全伸出的高度，否则收回
                    setHeaderHeight(mRefreshing ? mHeaderHeight : 0);
                }
                // The footer threshold mirrors the header one, and the list must still be at the
                // bottom when the finger lifts.
                if (mPullUp / OFFSET_RADIO > mHeaderHeight && atBottom()) {
                    startLoadMore();
                } else if (!mLoading) {
                    mFooterHint.setText("查看更多");
                }
                // The upward distance is cleared for every gesture, whether or not it triggered a
                // load.
                mPullUp = 0;
                break;
            }
        }
    }
}
