/*
 * An ImageSwitcher that steps through a list of gallery entries by timer or by horizontal swipe,
 * and opens a detail or web screen when an image is tapped. setImageData copies the list and calls
 * setImagePosition(0). setImagePosition is where mPosition changes: it tells the fling listener,
 * loads the entry's image and restarts the timer. The handler message and onFling both go through
 * it, stepping forward or back with wrap-around. onTouchEvent measures how far the finger moved
 * sideways between down and up to tell a tap from a swipe, then hands every event to the gesture
 * detector.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.tortavel.epo.R;
import com.tortavel.epo.model.GalleryData;
import com.tortavel.epo.ui.Activity_NewsDetail;
import com.tortavel.epo.ui.Activity_WebView;
import com.tortavel.epo.ui.BaseActivity;
import com.tortavel.epo.until.AsyncBitmapLoader;
import com.tortavel.epo.until.Const;

import java.util.ArrayList;

/*
 * 
 * 实现viewpager中同上
 * 
 * 
 */
public class ImageSwitcherWithGallery extends ImageSwitcher implements ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener {

	private static final int INVALID_POSITION = -1;
	private static final int MSG_TYPE_CHANGE_IMAGE = 558680;
	/**
	 * A tap is an up event whose x minus the down x lies from MAX_LEFT_LENGTH up to but not
	 * including MAX_RIGHT_LENGTH, that is from -20 to under 50 pixels.
	 */
	private static int MAX_RIGHT_LENGTH = 50;
	private static int MAX_LEFT_LENGTH = -20;
	private Context mContext;
	private ArrayList<GalleryData> mGalleryData = null;
	private Handler mHandler;
	private GestureDetector mGestureDetector;
	private static final String TAG = "ImageSwitcherWithGallery";
	/**
	 * Stays -1 until setImageData installs data, and the timer handler skips its step while it is
	 * -1.
	 */
	private int mPosition = INVALID_POSITION;
	private boolean isClick = false;
	private float m_xdown = 0;
	private float m_xup = 0;
	/**
	 * Is told the new index each time setImagePosition runs.
	 */
	private FlingListener changeListener;
	private AsyncBitmapLoader imgLoader;

	public interface FlingListener {
		void change(int mPosition);
	}

	/**
	 * Sets a loaded bitmap only if the view's tag, which was set to the requested uri before
	 * loading, is contained in the uri passed back in params[0]. A view that has since been tagged
	 * for another uri keeps its image. Any exception from the casts or the check is logged, and
	 * the bitmap is dropped.
	 */
	private class ImageCallBack implements AsyncBitmapLoader.ImageCallBackWithParams {

		@Override
		public void imageLoad(View imageView, Bitmap bitmap, Object... params) {

			if (imageView != null && bitmap != null) {
				try {
					String url = (String) params[0];
					if (url != null && url.contains(((String) imageView.getTag()))) {
						((ImageView) imageView).setImageBitmap(bitmap);
						Log.e(TAG, "=================success");
					} else {
						Log.e(TAG, "returned a bitmap not for the imageview");
					}
				} catch (Exception e) {
					Log.e(TAG, String.valueOf(e.getMessage()));
				}
			}

		}

	}

	public ImageSwitcherWithGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TYPE_CHANGE_IMAGE:
					// Example: with 3 entries at position 2, the next position is (2 + 1) % 3 = 0.
					// setImagePosition then reschedules, so the cycle continues.
					int childcount = getImageCount();
					int position = getImagePosition();
					if (childcount > 0 && position != INVALID_POSITION) {
						setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_right));
						setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_left));
						setImagePosition((position + 1) % childcount);
					}
					break;

				default:
					break;
				}
			}
		};
		// setFactory makes makeView supply the two views that the switcher alternates between.
		setFactory(this);
		mGalleryData = new ArrayList<GalleryData>();
		// The detector reports to this view, so flings passed on from onTouchEvent arrive at
		// onFling.
		mGestureDetector = new GestureDetector(this);

	}

	public void stopAutoScroll() {
		mHandler.removeMessages(MSG_TYPE_CHANGE_IMAGE);
	}

	/**
	 * 每30s更换图片
	 */
	public void startAutoScroll() {
		// Removing the pending message first leaves at most one change queued, so each call resets
		// the delay.
		mHandler.removeMessages(MSG_TYPE_CHANGE_IMAGE);
		mHandler.sendEmptyMessageDelayed(MSG_TYPE_CHANGE_IMAGE, Const.CHANGE_IMAGE_INTERVAL);
	}

	public void setImageData(ArrayList<GalleryData> galleryData) {
		// A null or empty list only clears the data; the shown image and mPosition are not
		// changed.
		mGalleryData.clear();
		if (galleryData == null || galleryData.isEmpty()) {
			return;
		}
		mGalleryData.addAll(galleryData);
		setImagePosition(0);
	}

	public int getImageCount() {
		return mGalleryData.size();
	}

	public int getImagePosition() {
		return mPosition;
	}

	@Override
	public View makeView() {
		// Both switcher views fill the frame and stretch the image to their bounds.
		ImageView image = new ImageView(mContext);
		image.setBackgroundColor(Color.TRANSPARENT);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		return image;

	}

	public void setFlingListener(FlingListener flingListener) {
		changeListener = flingListener;

	}

	/**
	 * 
	 * 
	 * @param position
	 */
	private void setImagePosition(int position) {

		// The listener hears the new index before mPosition and the image change.
		if (changeListener != null) {
			changeListener.change(position);
		}
		mPosition = position;
		GalleryData data = mGalleryData.get(mPosition);

		// Types 1 to 3 show the stored bitmap, drawable or resource, and type 4 loads from imgUri.
		// A null bitmap, drawable or uri, a zero resource or an unknown type shows the default
		// picture.
		switch (mGalleryData.get(position).mImageType) {
		case 1: // bitmap

			if (mGalleryData.get(position).mImageBitmap == null) {
				this.setImageResource(R.drawable.default_big);
				break;
			} else {
				this.setImageDrawable(new BitmapDrawable(mContext.getResources(), mGalleryData.get(position).mImageBitmap));
			}
			break;
		case 2: // drawable

			if (mGalleryData.get(position).mImageDrawable == null) {
				this.setImageResource(R.drawable.default_big);
				break;
			} else {
				this.setImageDrawable(mGalleryData.get(position).mImageDrawable);
			}

			break;
		case 3: // resource id
			if (mGalleryData.get(position).mImageResource == 0) {
				this.setImageResource(R.drawable.default_big);
				break;
			} else {
				this.setImageResource(mGalleryData.get(position).mImageResource);
			}

			break;
		case 4: // uri

			if (mGalleryData.get(position).imgUri == null) {
				this.setImageResource(R.drawable.default_big);
				break;
			} else {
				// A new loader is made for each uri entry and kept in imgLoader, which clearLoader
				// drops.
				imgLoader = new AsyncBitmapLoader();
				// The default picture shows at once. After that, getCurrentView is the view
				// holding it, so the uri tag marks the view that the late bitmap must match.
				this.setImageResource(R.drawable.default_big);
				this.getCurrentView().setTag(mGalleryData.get(position).imgUri);// 先为imageview设置tag,用来判断返回的是否是属于这个view的

				imgLoader.loadBitmap(this.getCurrentView(), mGalleryData.get(position).imgUri,
						new ImageCallBack(), mGalleryData.get(position).imgUri);

			}

			break;

		default:
			this.setImageResource(R.drawable.default_big);
			break;
		}

		// 重启定时器
		startAutoScroll();

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			isClick = true;
			// The down x is kept so that the up branch can measure the sideways travel.
			m_xdown = event.getX();
			stopAutoScroll();
			break;

		case MotionEvent.ACTION_UP:
			m_xup = event.getX();
			float movelength = m_xup - m_xdown;
			// Example: down at 100 and up at 130 gives 30, which is a tap. Up at 170 gives 70,
			// which is treated as a swipe. Either way the timer that ACTION_DOWN stopped restarts.
			startAutoScroll();
			// Only a tap opens anything. An entry with an item opens the news detail with that
			// item under the key "serializable", and mContext must then be a BaseActivity.
			// Otherwise a non-null mActionUrl opens the web screen with the trimmed url under
			// "uri". If neither is set, nothing opens.
			if (movelength < MAX_RIGHT_LENGTH && movelength >= MAX_LEFT_LENGTH) {
				if (mGalleryData != null && mGalleryData.size() > 0) {
					if (mGalleryData.get(mPosition) != null) {
						if (mGalleryData.get(mPosition).item != null) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("serializable", mGalleryData.get(mPosition).item);
							((BaseActivity) mContext).startActivity(Activity_NewsDetail.class, bundle);
						} else {
							String url = mGalleryData.get(mPosition).mActionUrl;
							if (url != null) {
								Intent it = new Intent(mContext, Activity_WebView.class);
								it.putExtra("uri", url.trim());
								mContext.startActivity(it);
							}

						}

					}
				}
			}
			isClick = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isClick = false;
			break;

		default:
			break;
		}
		// Every event also goes to the detector, which calls onFling when it sees a swipe.
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture after down.
		return true;
	}

	/**
	 * Only drops this view's reference to the most recent loader.
	 */
	public void clearLoader() {
		if (imgLoader != null) {
			imgLoader = null;
		}

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Example: with 4 entries at position 0, a left swipe (down x greater than up x) goes to 1
		// and a right swipe goes to (0 + 4 - 1) % 4 = 3. With no data, nothing moves.
		int childcount = mGalleryData.size();
		int position = getImagePosition();
		if (childcount != 0) {
			// 往左划
			if (e1.getX() > e2.getX()) {
				setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_right));
				setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_left));
				setImagePosition((position + 1) % childcount);
			} else {// 往右划

				setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.in_from_left));
				setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.out_to_right));
				setImagePosition((position + childcount - 1) % childcount);
			}
		}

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

	@Override
	public void onLongPress(MotionEvent e) {

	}

}
