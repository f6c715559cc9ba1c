/*
 * Draws the bitmap scaled to fit the view, multiplied by the zoom of a ZoomState, with the image
 * point at (panX, panY) placed at the view centre. It watches the ZoomState as an Observer and
 * redraws whenever the state notifies or a new image or state is set.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * 按ZoomState的平移和缩放绘制一张位图：zoom为1时整图适应视图大小，
 * 图片上(panX, panY)比例处的点画在视图中心。ZoomState变化时重绘。
 */
public class ImageZoomView extends View implements Observer {

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    private ZoomState mState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    /**
     * Unhooks from the previous state first, so that state's later notifications no longer redraw
     * this view.
     */
    public void setZoomState(ZoomState state) {
        if (mState != null) {
            mState.deleteObserver(this);
        }
        mState = state;
        mState.addObserver(this);
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mState == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int bw = mBitmap.getWidth();
        int bh = mBitmap.getHeight();
        // With a view of 1080x1920, a bitmap of 540x540 and zoom 1.5, the fit is min(2, 3.56) = 2,
        // so the scale is 3.
        float scale = Math.min((float) getWidth() / bw, (float) getHeight() / bh) * mState.getZoom();

        // The canvas calls apply in reverse to the bitmap: the pan point is moved to the origin,
        // then scaled, then moved to the view centre.
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.translate(-mState.getPanX() * bw, -mState.getPanY() * bh);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        canvas.restore();
    }
}
