/*
 * A Gallery that moves its selection forward one item at a time on a timer and drops horizontal
 * fling speed. setAdapter starts the timer when the adapter has items. Each timer message selects
 * the next item, wrapping back to the first, and then schedules the next message, so the cycle
 * keeps itself going. A touch down stops the timer and the matching up restarts it, so a drag is
 * not interrupted by an automatic change.
 */
package com.tortavel.epo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;
import com.tortavel.epo.until.Const;

/**
 * 可在ViewPager中加个gallery而不会吞了ViewPager的滑屏事件
 *
 */
public class GalleryInViewPager extends Gallery {

	private Context mContext;
	private Handler mHandler;
	private static final int MSG_TYPE_CHANGE_IMAGE = 558680;

	@SuppressLint("HandlerLeak")
	public GalleryInViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Example: with 5 items and item 4 selected, (4 + 1) % 5 selects item 0. The next message
		// is scheduled only after a valid step, so a null or empty adapter, or no selection, ends
		// the cycle.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TYPE_CHANGE_IMAGE:
					if (getAdapter() != null) {
						int childcount = getAdapter().getCount();
						if (childcount > 0) {
							int position = getSelectedItemPosition();
							if (position != Gallery.INVALID_POSITION) {
								setSelection((position + 1) % childcount, true);
								startAutoScroll();
							}
						}
					}
					break;

				default:
					break;
				}
			}
		};

		// 不淡化未选中图片
		setUnselectedAlpha(1f);
		setSelected(true);

	}

	/**
	 * 每30s更换图片
	 */
	public void startAutoScroll() {
		// Removing the pending message first leaves at most one in the queue, so repeated calls
		// only reset the delay instead of stacking extra steps.
		mHandler.removeMessages(MSG_TYPE_CHANGE_IMAGE);
		mHandler.sendEmptyMessageDelayed(MSG_TYPE_CHANGE_IMAGE, Const.CHANGE_IMAGE_INTERVAL);
	}

	/**
	 * 停止自动切换
	 * 
	 */
	public void stopAutoScroll() {
		mHandler.removeMessages(MSG_TYPE_CHANGE_IMAGE);
	}


	@Override
	public void setAdapter(SpinnerAdapter adapter) {

		super.setAdapter(adapter);
		if (this.getAdapter() != null && this.getAdapter().getCount() > 0) {
			startAutoScroll();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			stopAutoScroll();
			break;
		case MotionEvent.ACTION_UP:
			startAutoScroll();
			break;

		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Passing zero horizontal velocity means a fast sideways swipe does not carry the gallery
		// across several items. The vertical value is passed unchanged.
		return super.onFling(e1, e2, 0, velocityY);
	}
}
