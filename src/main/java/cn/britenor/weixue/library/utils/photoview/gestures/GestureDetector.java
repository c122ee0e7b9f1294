/*
 * Gesture detector contract: it is fed MotionEvents, answers whether scaling is underway, and
 * reports to one registered OnGestureListener.
 */
package cn.britenor.weixue.library.utils.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public boolean onTouchEvent(MotionEvent ev);

	public boolean isScaling();

	public void setOnGestureListener(OnGestureListener listener);

}
