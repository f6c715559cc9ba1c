/*
 * Builds a floating update prompt that is drawn over other apps through the WindowManager, and
 * keeps that one view tree in a lazily created singleton. setContentView and setForceUpdate must
 * run before init, which builds a parent layout, a button row and a hidden progress section, then
 * places them either in the inflated custom LinearLayout or in a default container.
 * promptGlobalWindow sets the message and attaches the window, and dragging moves it through the
 * gesture detector and refreshView. The update button broadcasts a back-up action, and
 * onBackupExcetue swaps the buttons for the progress section, detaches the window and starts the
 * ongoing notification.
 */
package com.garvabex.update.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvabex.update.R;
import com.garvabex.update.UpdateService;
import com.garvabex.update.util.DensityUtil;
import com.garvabex.update.util.RoundBackgroundDrawable;

public class LayoutManager {
	private static final String TAG = "LayoutManager";
	/**
	 * Fixed id given to the progress bar so that setProgressBarAt can look it up again inside the
	 * progress container.
	 */
	private static final int PROGRESS_BAR_ID = 1125481;// 进度条的ID
	
	/**
	 * Created on first getInstance call without any locking, so the lazy creation assumes calls
	 * from a single thread.
	 */
	private static LayoutManager manager = null;

	private Context mContext;
	private WindowManager wm;
	private WindowManager.LayoutParams params;
	private LinearLayout mParentLayout;
	private LinearLayout mDefaultContainer;
	private LinearLayout mCustomLayout;
	private LinearLayout mButtonContainer;
	private LinearLayout mProgressContainer;

	/**
	 * True while mParentLayout is attached to the window manager; each add sets it and removeView
	 * clears it, so the view is never added twice.
	 */
	private boolean viewAdded = false;
	/**
	 * -1 means no custom layout was given, and init then falls back to initLayout.
	 */
	private int mLayoutId = -1;
	/**
	 * Only the value 1 changes behaviour: setContentText then ignores the passed message and shows
	 * its fixed force-update text.
	 */
	private int mForceUpdate = -1;

	/**
	 * Top of the visible display frame, read once on the first drag and subtracted from raw touch
	 * y so the window does not jump down by the status bar height.
	 */
	private int statusBarHeight;

	private LayoutManager() {
	}

	public static LayoutManager getInstance() {
		if (manager == null)
			manager = new LayoutManager();

		return manager;
	}

	public void setContentView(int layoutId) {
		mLayoutId = layoutId;
	}

	public void setForceUpdate(int forceUpdate) {
		mForceUpdate = forceUpdate;
	}

	public void init(Context context) {
		// Views and the window are built on the application context, so they hold no reference to
		// the activity passed in.
		mContext = context.getApplicationContext();
		wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// Overlay window type on API 26 and later, system error type before; wrap-content size
		// with a transparent pixel format.
		params = new WindowManager.LayoutParams(
	            LayoutParams.WRAP_CONTENT, //宽
	            LayoutParams.WRAP_CONTENT, //高
	            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,  //类型
	            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,    //输入法焦点标志
	            PixelFormat.TRANSPARENT);           //透明
	    params.gravity = Gravity.CENTER;
		// The button and progress containers must exist before either layout branch below adds
		// them.
		initParentLayout();
		initButtonContainer();
		initProgressContainer();
		
		// In the custom branch the children go in this order: a padded text view, then the
		// progress section, then the buttons, after whatever the inflated layout already holds.
		if (mLayoutId != -1) {
			View view = LayoutInflater.from(mContext).inflate(mLayoutId, null);

			if (view instanceof LinearLayout) {
				mCustomLayout = (LinearLayout) view;
				TextView textView = new TextView(mContext);
				textView.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 20));
				textView.setTextColor(Color.BLACK);
				
				mCustomLayout.addView(textView);
				mCustomLayout.addView(mProgressContainer);
				mCustomLayout.addView(mButtonContainer);
				
				mParentLayout.addView(mCustomLayout);
			} else {
				Log.e(TAG, "Update jar: update_layout 必须是 LinearLayout");
				initLayout();
			}
		} else
			initLayout();
		
		mParentLayout.setFocusableInTouchMode(true);
		// When the listener returns false on ACTION_DOWN, the long-clickable view consumes the
		// event itself, so later move events keep arriving and dragging works.
		mParentLayout.setLongClickable(true);
		mParentLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On first touch the gravity switches from centered to top-left, so the x and y
				// set by refreshView become offsets from the screen corner.
				params.gravity = Gravity.TOP | Gravity.LEFT;				
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}
	
	/**
	 * Places the window's top-left at (x, y) in screen pixels, corrected for the status bar; e.g.
	 * status bar 60, finger at raw (300, 500), press point (20, 40) gives x = 280, y = 460 - 60 =
	 * 400.
	 */
	public void refreshView(int x, int y){
	    if(statusBarHeight == 0){
	        View rootView = mParentLayout.getRootView();
	        Rect r = new Rect();
	        rootView.getWindowVisibleDisplayFrame(r);
	        statusBarHeight = r.top;
	    }
	    params.x = x;
	    params.y = y - statusBarHeight;
	    refresh();
	}
	/*
	 * 刷新视图
	 */
	public void refresh() {
		// Does nothing before init has set the window manager.
		if(wm == null)return;
		if( viewAdded ) {
		    wm.updateViewLayout(mParentLayout, params);
		} else {
		    wm.addView(mParentLayout, params);
		    viewAdded = true;
		}
	}

	/**
	 * Full-size vertical root that holds whichever container init chooses; -1 is MATCH_PARENT for
	 * both dimensions.
	 */
	private void initParentLayout() {
        mParentLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1,-1);
        param.setMargins(DensityUtil.px2dip(mContext, 10), DensityUtil.px2dip(mContext, 10), 
                DensityUtil.px2dip(mContext, 10), DensityUtil.px2dip(mContext, 10));
        mParentLayout.setPadding(DensityUtil.px2dip(mContext, 10), DensityUtil.px2dip(mContext, 10), 
                DensityUtil.px2dip(mContext, 10), DensityUtil.px2dip(mContext, 10));
        mParentLayout.setLayoutParams(param);
        mParentLayout.setOrientation(LinearLayout.VERTICAL);
    }
	/** 简单布局 */
	protected void initLayout() {
		mDefaultContainer = new LinearLayout(mContext);
		mDefaultContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mDefaultContainer.setPadding(10, 10, 10, 10);
		mDefaultContainer.setOrientation(LinearLayout.VERTICAL);
		// Translucent pale rounded background with alpha 230 of 255.
		mDefaultContainer.setBackgroundDrawable(new RoundBackgroundDrawable(Color.argb(230, 246, 247, 222)));
		
		TextView textView = new TextView(mContext);
		textView.setTextColor(Color.BLACK);
		
		// The default layout puts the buttons before the progress section, the reverse of the
		// custom branch.
		mDefaultContainer.addView(textView);// 文本容器在前
		mDefaultContainer.addView(mButtonContainer);
		mDefaultContainer.addView(mProgressContainer); // 进度条容器在后
		mParentLayout.addView(mDefaultContainer);
	}
	/*
	 * 全局浮窗显示提示
	 */
	public void promptGlobalWindow(String message) {
		// The text is replaced on every call, but the visibility reset and the attach below happen
		// only when the window is not already shown.
		setContentText(message);

		if( !viewAdded ) {
			Log.i("","弹出更新框");
			mButtonContainer.setVisibility(View.VISIBLE);
			mProgressContainer.setVisibility(View.GONE);
			wm.addView(mParentLayout, params);
			viewAdded = true;
		}
	}

	public void removeView() {
		if (viewAdded) {
			wm.removeView(mParentLayout);
			viewAdded = false;
		}
	}

	public void setProgressBarAt(int poi) {
		// The bar's maximum is 100, so poi is a percentage; nothing happens if the bar is not
		// found.
		ProgressBar progressBar = (ProgressBar) mProgressContainer.findViewById(PROGRESS_BAR_ID);
		if (progressBar != null)
			progressBar.setProgress(poi);
	}

	/**
	 * The visibility swap takes effect on a later attach, which then shows the progress section
	 * instead of the buttons.
	 */
	public void onBackupExcetue() {
		mButtonContainer.setVisibility(View.GONE);
		mProgressContainer.setVisibility(View.VISIBLE);
		removeView();
		// init must come first because createNotification uses the stored context and notification
		// manager.
		NotificManager.getInstance().init(mContext);
		NotificManager.getInstance().createNotification();
	}

	/**
	 * Only reveals the progress section; it does not attach the window.
	 */
	public void refreshProgressBar() {
		mProgressContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 构建更新和取消按钮
	 */
	private void initButtonContainer() {
		mButtonContainer = new LinearLayout(mContext);
		mButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.WRAP_CONTENT));
		
		Button update_bt = new Button(mContext);
		Button cancle_bt = new Button(mContext);
		update_bt.setText("开始更新");
		// -1 is the colour int for opaque white.
		update_bt.setTextColor(-1);
		cancle_bt.setText("暂不更新");
		cancle_bt.setTextColor(-1);
		update_bt.setBackgroundResource(R.drawable.btn_custom_drawable);
		cancle_bt.setBackgroundResource(R.drawable.btn_custom_drawable);

		update_bt.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		cancle_bt.setLayoutParams(params);
		cancle_bt.setOnClickListener(cancleClickListener);
		update_bt.setOnClickListener(updateClickListener);
		mButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Weight 1 on both buttons splits the row width equally between them.
		lp.weight = 1;
		lp.setMargins(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 0), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5));
		mButtonContainer.addView(update_bt, lp);
		lp.setMargins(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 0), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5));
		mButtonContainer.addView(cancle_bt, lp);
	}
	/**
	 * 构建进度条布局
	 */
	private void initProgressContainer() {
		mProgressContainer = new LinearLayout(mContext);
		mProgressContainer.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mProgressContainer.setOrientation(LinearLayout.VERTICAL);
		// Hidden until onBackupExcetue or refreshProgressBar shows it.
		mProgressContainer.setVisibility(View.GONE);
		ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(PROGRESS_BAR_ID);
		progressBar.setMax(100);
		
		Button btn_doInBack = new Button(mContext);
		btn_doInBack.setText("隐藏至后台执行");
		btn_doInBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only detaches the window; no service or notification call is made here.
				removeView();
			}
		});

		mProgressContainer.addView(progressBar);
		mProgressContainer.addView(btn_doInBack);
	}

	/**
	 * Writes into the custom layout if one was inflated, otherwise into the default container, so
	 * init must have run first.
	 */
	private void setContentText(String text) {
		LinearLayout curLayout;
		
		if (mCustomLayout != null)
			curLayout = mCustomLayout;
		else
			curLayout = mDefaultContainer;
		
		for (int i = 0, count = curLayout.getChildCount(); i < count; i++) {
			View childView = curLayout.getChildAt(i);
			// The check also matches Button and other TextView subclasses, so the first such
			// direct child receives the text; the message is parsed as HTML.
			if (childView instanceof TextView) {
				TextView tv = (TextView) curLayout.getChildAt(i);
				if (mForceUpdate == 1)
					tv.setText("版本过低，为了您的正常使用，请更新至最新版");
				else
					tv.setText(Html.fromHtml(text));
				break;
			}
		}
	}
	
	/**
	 * onDown records where the finger pressed inside the view, and onScroll places the window so
	 * that point stays under the finger; the other callbacks do nothing.
	 */
	private GestureDetector mGestureDetector = new GestureDetector( new GestureDetector.OnGestureListener() {
	    float   pressPoint[] = {0.0f, 0.0f};
        @Override
        public boolean onDown(MotionEvent e) {
            pressPoint[0] = e.getX();
            pressPoint[1] = e.getY();
            return false;
        }

        //onDown()触发一段时间后，没有移动且没有松开，触发；
        @Override
        public void onShowPress(MotionEvent e) {
            
        }

        //轻击松开触发
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        //onDown()触发一段时间后，发生移动且按住不放，触发;
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            refreshView((int)( e2.getRawX() - pressPoint[0]), (int)( e2.getRawY() - pressPoint[1]));
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
	});
	
	/** 弹窗取消按钮 */
	private View.OnClickListener cancleClickListener = new View.OnClickListener() {
		// Dismisses the prompt, stops UpdateService and resets its force-update flag to -1.
		public void onClick(View v) {
			removeView();
			Intent intent = new Intent();
			ComponentName cpName = new ComponentName(LayoutManager.this.mContext, UpdateService.class);
			intent.setComponent(cpName);
			LayoutManager.this.mContext.stopService(intent);
			UpdateService.setForceUpdate(-1);
		}
	};
	
	/**  弹窗更新按钮*/
	private View.OnClickListener updateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent doUpdateIntnt = new Intent();
			// The broadcast is limited to this app's package, and the receiver tells the request
			// apart by the Action extra.
			doUpdateIntnt.setAction("com.garvabex.update.SERVICE");
			doUpdateIntnt.setPackage(v.getContext().getPackageName());
			doUpdateIntnt.putExtra("PackageName", v.getContext().getPackageName());
			doUpdateIntnt.putExtra("Action", "DoBackUp");
			LayoutManager.this.mContext.sendBroadcast(doUpdateIntnt);
		}
	};
}
