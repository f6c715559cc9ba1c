/*
 * Wraps a plain ListView and an empty-state TextView from an inflated layout, styling the list
 * once with no scrollbar, no over-scroll, no selector highlight and transparent 5 dp gaps.
 * Adapter, click, selection and empty-text calls are forwarded to the inner views.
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
import android.widget.TextView;

import com.tortavel.epo.R;
import com.tortavel.epo.until.DensityUtil;

public class CustomListView extends LinearLayout {

    private Context mContext;
    private ListView mListView;
    private TextView mEmptyTips;

    @TargetApi(9)
    private void setOverScrollMode(ListView o, int mode) {
        o.setOverScrollMode(mode);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        View view = LayoutInflater.from(mContext).inflate(R.layout.custom_listview, null);
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        mListView = (ListView) view.findViewById(R.id.normal_lv);
        mEmptyTips = (TextView) view.findViewById(R.id.empty_view);

        mListView.setEmptyView(mEmptyTips);
        mListView.setScrollbarFadingEnabled(false);// 滚动条淡入淡出关闭
        mListView.setVerticalScrollBarEnabled(false);// 消除ListView的滚动条

        // setOverScrollMode exists only from API 9, so the helper runs behind this check.
        if (Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(mListView, OVER_SCROLL_NEVER);// 关闭过度滚动模式
        }

        // A transparent selector removes the pressed and focused highlight on rows.
        mListView.setSelector(getResources().getDrawable(R.drawable.transparent_background));
        mListView.setDivider(getResources().getDrawable(R.drawable.transparent_background));
        mListView.setDividerHeight(DensityUtil.dp2px(5f));

        addView(view);

    }

    public void setAdapter(ListAdapter adapter) {

        mListView.setAdapter(adapter);

    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {

        mListView.setOnItemClickListener(l);
    }

    public int getLastVisiblePosition() {

        return mListView.getLastVisiblePosition();
    }

    public void setSelection(int position) {

        mListView.setSelection(position);
    }

    /**
     * Sets visibility directly; the ListView's own empty-view handling may change it again when
     * the adapter's data changes.
     */
    public void setEmptyInfoEnable(boolean enable) {

        mEmptyTips.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setEmptyInfo(CharSequence str) {
        mEmptyTips.setText(str);
    }

    public void setEmptyInfo(int resId) {
        mEmptyTips.setText(resId);
    }
}
