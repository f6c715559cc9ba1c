/*
 * Fills its whole bounds with one colour as an anti-aliased rounded rectangle; alpha and colour
 * filter go straight to the shared Paint and request a redraw.
 */
package com.garvabex.update.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * 圆角矩形背景：用一种颜色填充整个bounds，圆角半径10px。
 */
public class RoundBackgroundDrawable extends Drawable {

    private static final float RADIUS = 10f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so drawing allocates nothing, and reset from the current bounds each
     * time so a bounds change is picked up.
     */
    private final RectF mRect = new RectF();

    public RoundBackgroundDrawable(int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        mRect.set(getBounds());
        canvas.drawRoundRect(mRect, RADIUS, RADIUS, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave some bounds pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
