/*
 * Flips a view about the Y axis around a given centre over 800 ms, turning it by a half turn
 * forwards or backwards. Each frame it reports the interpolated time to an optional listener
 * before building the matrix.
 */
package com.tortavel.epo.widget;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转卡片：forward为true时0度转到180度，否则反向转。转过一半时新的一面朝前，
 * 再补转180度使其不显示成镜像；监听者据过半的进度切换正反面。
 */
public class RotateAnimation extends Animation {

    public interface InterpolatedTimeListener {
        void interpolatedTime(float interpolatedTime);
    }

    private static final long DURATION = 800;

    private final Camera mCamera = new Camera();
    private final float mCenterX;
    private final float mCenterY;
    private final boolean mForward;
    private InterpolatedTimeListener mListener;

    public RotateAnimation(float centerX, float centerY, boolean forward) {
        mCenterX = centerX;
        mCenterY = centerY;
        mForward = forward;
        setDuration(DURATION);
    }

    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        mListener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Runs first on every frame so the listener can swap faces once the time passes 0.5.
        if (mListener != null) {
            mListener.interpolatedTime(interpolatedTime);
        }
        // Forward at t = 0.25 gives 45 degrees; at t = 0.75 it gives 135 - 180 = -45, so in the
        // second half the new face turns from -90 back to 0 and is not shown mirrored.
        float degrees = (mForward ? 180f : -180f) * interpolatedTime;
        if (interpolatedTime > 0.5f) {
            degrees -= mForward ? 180f : -180f;
        }
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        // Pre- and post-translating moves the camera rotation's pivot from the origin to
        // (mCenterX, mCenterY).
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
