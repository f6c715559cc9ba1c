/*
 * A ViewFlipper that shows a list of gallery images as full-size ImageViews and changes them
 * either by timer or by horizontal swipe. setImageData rebuilds the children from the data,
 * creates the gesture detector and shows the first image. The overridden setDisplayedChild
 * restarts the timer on every change, so each manual or timed change puts the next automatic one a
 * full interval away. onTouchEvent stops the timer on down, restarts it on move and up, and feeds
 * each event to the detector, whose onFling picks the direction.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.tortavel.epo.R;
import com.tortavel.epo.model.GalleryData;
import com.tortavel.epo.until.Const;

import java.util.ArrayList;

/**
 * 
 * 继承ViewFlipper,完成横向滑动切换图片,并实现放置于ScrollVeiw中
 * 
 * 
 */
public class GalleryViewFlipper extends ViewFlipper implements GestureDetector.OnGestureListener {

	private Context mContext;
	private static final int INVALID_POSITION = -1;
	private ArrayList<GalleryData> mGalleryData = null;
	private Handler mHandler;
	private static final int MSG_TYPE_CHANGE_IMAGE = 558680;
	private GestureDetector mGestureDetector;

	public GalleryViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mGalleryData = new ArrayList<GalleryData>();
		// 设置自动跳转时间间隔
		setFlipInterval(Const.CHANGE_IMAGE_INTERVAL);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TYPE_CHANGE_IMAGE:
					// Example: with 3 images and image 2 showing, (2 + 1) % 3 shows image 0.
					// setDisplayedChild then schedules the next message, which keeps the cycle
					// running.
					int childcount = getChildCount();
					int position = getDisplayedChild();
					if (childcount > 0 && position != INVALID_POSITION) {
						setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_right));
						setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_left));
						setDisplayedChild((position + 1) % childcount);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * 
	 * @param galleryData
	 *            放到集合中
	 */
	public void setImageData(ArrayList<GalleryData> galleryData) {
		// The data list and the views of an earlier call are both cleared.
		mGalleryData.clear();
		removeAllViews();
		if (galleryData == null || galleryData.isEmpty()) {
			return;
		}
		mGalleryData.addAll(galleryData);
		//判断集合内的资源位图还是图片资源的id并加入到大图容器的集合中
		for (GalleryData gallery : mGalleryData) {
			// Each image fills the flipper and is stretched to its bounds. An mImageType of 1, 2
			// or 3 picks the bitmap, drawable or resource, and any other value shows the default
			// picture.
			ImageView image = new ImageView(mContext);
			image.setBackgroundColor(Color.TRANSPARENT);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			switch (gallery.mImageType) {
			case 1: // bitmap
				image.setImageBitmap(gallery.mImageBitmap);
				break;
			case 2: // drawable
				image.setImageDrawable(gallery.mImageDrawable);
				break;
			case 3: // resource id
				image.setImageResource(gallery.mImageResource);
				break;

			default:
				image.setImageResource(R.drawable.default_big);
				break;
			}
			addView(image);

		}

		// Timed changes come from the handler, not from ViewFlipper's own flipping, which stays
		// off.
		setAutoStart(false);
		// The one-argument constructor takes this view as the listener, so detected flings come
		// back to onFling below.
		mGestureDetector = new GestureDetector(this);
		// Showing child 0 also starts the timer through the overridden setDisplayedChild.
		setDisplayedChild(0);

	}

	/**
	 * 每30s更换图片
	 */
	public void startAutoScroll() {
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
	public boolean onTouchEvent(MotionEvent event) {

		// Move also restarts the timer, so while a finger keeps moving, the next automatic change
		// stays a full interval away.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			stopAutoScroll();
			if (isFlipping()) {
				stopFlipping();
			}
			break;
		case MotionEvent.ACTION_UP:
			startAutoScroll();
			break;
		case MotionEvent.ACTION_MOVE:
			startAutoScroll();
			break;
		default:
			break;
		}
		// A swipe reaches onFling through the detector, which exists once images are set.
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}
		// Returning true claims the whole gesture, so the later move and up events reach this
		// view.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * Every change, whether from the timer, a fling or setImageData, passes through here and
	 * restarts the timer.
	 */
	@Override
	public void setDisplayedChild(int whichChild) {
		super.setDisplayedChild(whichChild);
		startAutoScroll();
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: with 4 images and image 0 showing, a left swipe shows (0 + 1) % 4 = 1 and a
		// right swipe shows (0 + 4 - 1) % 4 = 3. Adding childcount keeps the right-swipe index
		// from going negative.
		int childcount = getChildCount();
		int position = getDisplayedChild();
		// 往左划
		if (e1.getX() > e2.getX()) {
			setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_right));
			setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_left));
			setDisplayedChild((position + 1) % childcount);
		} else {// 往右划
			setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_left));
			setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_right));
			setDisplayedChild((position + childcount - 1) % childcount);
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

}
