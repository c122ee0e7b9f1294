/*
 * Passes every touch event to a ScaleGestureDetector, which reports pinches as onScale. It also
 * tracks the average position of all fingers, and on a move it reports the change of that average
 * as a drag, but only when no pinch is in progress.
 */
package cn.britenor.weixue.library.utils.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * A GestureDetector on android's ScaleGestureDetector: pinches become onScale, one-finger moves
 * become onDrag. Flings are not reported.
 */
public class ScaleDragDetector implements GestureDetector {

	private final ScaleGestureDetector scaleDetector;
	private OnGestureListener listener;
	private float lastX, lastY;

	public ScaleDragDetector(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (listener != null) {
					listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		scaleDetector.onTouchEvent(ev);
		// Averaging over all pointers gives a single drag point, whatever the number of fingers
		// down.
		float x = 0, y = 0;
		int n = ev.getPointerCount();
		for (int i = 0; i < n; i++) {
			x += ev.getX(i) / n;
			y += ev.getY(i) / n;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && !isScaling() && listener != null) {
			listener.onDrag(x - lastX, y - lastY);
		}
		// When one finger lifts, lastX and lastY become the average of the remaining fingers, so
		// the next move does not jump by the distance to the lifted finger; n is at least 2 here.
		if (action == MotionEvent.ACTION_POINTER_UP) {
			x = 0;
			y = 0;
			for (int i = 0; i < n; i++) {
				if (i != ev.getActionIndex()) {
					x += ev.getX(i) / (n - 1);
					y += ev.getY(i) / (n - 1);
				}
			}
		}
		lastX = x;
		lastY = y;
		// Returning true keeps the following events of the gesture coming to this detector.
		return true;
	}

	@Override
	public boolean isScaling() {
		return scaleDetector.isInProgress();
	}

	@Override
	public void setOnGestureListener(OnGestureListener listener) {
		this.listener = listener;
	}
}
