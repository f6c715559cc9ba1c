/*
 * Holds the pan and zoom values that ImageZoomView draws with. Each setter marks the state changed
 * only when the value differs.
 */
package com.tortavel.epo.widget;

import java.util.Observable;

/**
 * 图片缩放状态：平移量panX/panY为图片宽高的比例（0..1，0.5为居中），zoom为相对适屏大小的倍数。
 * 修改后由调用者notifyObservers()通知ImageZoomView重绘。
 */
public class ZoomState extends Observable {
    private float mPanX = 0.5f;
    private float mPanY = 0.5f;
    private float mZoom = 1f;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        // Since Observable's notifyObservers does nothing unless the state is marked changed,
        // setting the same value and then notifying triggers no redraw; the same holds for all
        // three setters.
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }
}
