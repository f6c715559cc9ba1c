/*
 * Fits an ImageView's picture, sized by the width and height set on it, inside the view using a
 * matrix. The picture is scaled by the smaller of the two ratios and centred. init switches the
 * view to matrix scaling and applies the fit, and after that every size change refits.
 */
package com.tortavel.epo.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

/**
 * 按给定的图片宽高把图片等比缩放到视图内并居中（大图缩小、小图放大），视图大小变化时重新缩放。
 * 先setImageWidth/setImageHeight，再init()，然后设置位图。
 */
public class ZoomImageView extends ImageView {

    private int mImageWidth;
    private int mImageHeight;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageWidth(int width) {
        mImageWidth = width;
    }

    public void setImageHeight(int height) {
        mImageHeight = height;
    }

    /**
     * The fit uses the current size, which is 0 before layout; zoomToFit then falls back to the
     * screen size.
     */
    public void init() {
        setScaleType(ScaleType.MATRIX);
        zoomToFit(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only in MATRIX mode, which init sets, so size changes before init leave the
        // matrix alone.
        if (getScaleType() == ScaleType.MATRIX) {
            zoomToFit(w, h);
        }
    }

    private void zoomToFit(int w, int h) {
        // Does nothing until both image dimensions are positive, so they must be set before init.
        if (mImageWidth <= 0 || mImageHeight <= 0) {
            return;
        }
        // 还未布局时按屏幕大小
        if (w == 0 || h == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        // A 2160x1440 image in a 1080x1920 view gives scale min(0.5, 1.333) = 0.5, a 1080x720
        // picture, and an offset of (0, 600) that centres it vertically.
        float scale = Math.min((float) w / mImageWidth, (float) h / mImageHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((w - mImageWidth * scale) / 2f, (h - mImageHeight * scale) / 2f);
        setImageMatrix(matrix);
    }
}
