/*
 * A touch listener that turns one-finger drags into pan changes and two-finger pinches into zoom
 * changes on a shared ZoomState. It calls notifyObservers after each change. setZoomState must be
 * called before moves arrive, because the move handling reads and writes that state. mX and mY
 * hold the last one-finger point and mGap the last distance between two fingers. Each move updates
 * them, so the next step is measured from there.
 */
package com.tortavel.epo.widget;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SimpleZoomListener implements View.OnTouchListener {
	private ControlType mControlType = ControlType.PAN;
	private ZoomState mState;
	private float mX;
	private float mY;
	private float mGap;

	public void setZoomState(final ZoomState state) {
		mState = state;
	}

	public void setControlType(final ControlType controlType) {
		mControlType = controlType;
	}

	public enum ControlType {
		PAN, ZOOM
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {

		final int action = event.getAction();
		final int pointCount = event.getPointerCount();
		float dx;
		float dy;
		float x;
		float y;
		if (pointCount == 1) {
			x = event.getX();
			y = event.getY();
			Log.d("Gap", "x =" + x + ";y=" + y);
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mX = x;
				mY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves become fractions of the view size, are subtracted from the pan and are
				// held within [0, 1]. Example: a 100 px drag right on a 400 px wide view gives dx
				// 0.25, so panX goes from 0.5 to 0.25.
				dx = (x - mX) / v.getWidth();
				dy = (y - mY) / v.getHeight();
				Log.d("Gap", "dx =" + dx + ";dy=" + dy);
				Log.d("Gap", "mState.getPanX() =" + mState.getPanX() + ";mState.getPanY()=" + mState.getPanY());
				if (mState.getPanX() - dx <= 0) {
					mState.setPanX(0);
				} else if (mState.getPanX() - dx >= 1) {
					mState.setPanX(1);
				} else {
					mState.setPanX(mState.getPanX() - dx);
				}
				if (mState.getPanY() - dy <= 0) {
					mState.setPanY(0);
				} else if (mState.getPanY() - dy >= 1) {
					mState.setPanY(1);
				} else {
					mState.setPanY(mState.getPanY() - dy);
				}
				mState.notifyObservers();
				mX = x;
				mY = y;
				break;
			}
		}
		// Pinch-to-Zoom
		if (pointCount == 2) {
			// getX and getY by index can throw IllegalArgumentException for a pointer index the
			// event lacks. Such an event is skipped after its stack trace is printed.
			try {
				float x1 = event.getX(0);
				float y1 = event.getY(0);
				float x2 = event.getX(1);
				float y2 = event.getY(1);
				float gap = getGap(x1, x2, y1, y2);
				// The action is compared unmasked, so the pointer index is part of it.
				// ACTION_POINTER_UP matches the first finger (index 0) lifting, and
				// ACTION_POINTER_2_UP matches the second finger (index 1).
				switch (action) {
				// Recording the gap when the second finger lands gives the first pinch move its
				// starting distance.
				case MotionEvent.ACTION_POINTER_2_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN: {
					mGap = gap;
				}
					break;
				case MotionEvent.ACTION_POINTER_UP: {
					// first pointer lifted: continue panning from the second one
					mX = x2;
					mY = y2;
				}
					break;
				// When the second finger lifts, panning resumes from the first finger's point, so
				// the next move does not jump.
				case MotionEvent.ACTION_POINTER_2_UP: {
					mX = x1;
					mY = y1;
				}
					break;
				case MotionEvent.ACTION_MOVE: {
					// Zoom is multiplied by 5 raised to the relative change in finger gap, then
					// held within [0.6, 4]. Example: a gap going from 100 to 120 px gives 5^0.2,
					// about 1.38, so zoom 2 becomes about 2.76.
					float scale = (float) Math.pow(5, (gap - mGap) / mGap);
					float zoom = mState.getZoom() * scale;
					Log.d("Gap", String.valueOf(zoom));

					if (zoom <= 0.6) {
						zoom = (float) 0.6;
					} else if (zoom >= 4) {
						zoom = 4;
					}
					mState.setZoom(zoom);
					mState.notifyObservers();
					mGap = gap;
				}
					break;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// Returning true keeps later events of the gesture coming to this listener.
		return true;
	}

	private float getGap(final float x1, final float x2, final float y1, final float y2) {

		// The straight-line distance between the two finger points.
		double x = Math.pow(x1 - x2, 2);
		double y = Math.pow(y1 - y2, 2);
		return (float) Math.pow(x + y, 0.5);
	}
}
