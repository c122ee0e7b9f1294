/*
 * Keeps three matrices for the ImageView: base fits the drawable centered in the view, supp holds
 * the user's pinch zoom and drag, and draw is base followed by supp, which is set as the image
 * matrix. Gesture callbacks from ScaleDragDetector change supp and then call apply. apply clamps
 * the result so the picture is centered when smaller than the view and fills it edge to edge when
 * larger. The constructor and any change of view size call update, which refits base and drops all
 * zoom and pan.
 */
package cn.britenor.weixue.library.utils.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.britenor.weixue.library.utils.photoview.gestures.GestureDetector;
import cn.britenor.weixue.library.utils.photoview.gestures.OnGestureListener;
import cn.britenor.weixue.library.utils.photoview.gestures.ScaleDragDetector;

/**
 * Makes an ImageView's picture fit the view, zoom with a pinch (1x to 4x) and move with a drag,
 * kept inside the view.
 */
public class PhotoViewAttacher implements OnGestureListener, View.OnTouchListener, View.OnLayoutChangeListener {

	private final ImageView imageView;
	private final GestureDetector detector;
	/**
	 * supp holds only the user's changes on top of base, so its scale value is the zoom level that
	 * onScale keeps between 1 and 4.
	 */
	private final Matrix base = new Matrix(), supp = new Matrix(), draw = new Matrix();

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		detector = new ScaleDragDetector(imageView.getContext());
		detector.setOnGestureListener(this);
		// ImageView uses the image matrix only with the MATRIX scale type, so setImageMatrix would
		// have no effect without this.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		update();
	}

	public void update() {
		Drawable d = imageView.getDrawable();
		base.reset();
		supp.reset();
		// With no drawable, a zero intrinsic width or a view not yet laid out, base stays the
		// identity; the layout-change listener calls update again once the view has a size.
		if (d != null && d.getIntrinsicWidth() > 0 && imageView.getWidth() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private void apply() {
		Drawable d = imageView.getDrawable();
		draw.set(base);
		draw.postConcat(supp);
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			draw.mapRect(r);
			float w = imageView.getWidth(), h = imageView.getHeight();
			// Example: view width 100 and mapped image from 10 to 210, wider than the view, so dx
			// = max(100 - 210, min(0, -10)) = -10, which moves its left edge to 0; an image
			// narrower than the view is centered instead.
			float dx = r.width() <= w ? (w - r.width()) / 2 - r.left : Math.max(w - r.right, Math.min(0, -r.left));
			float dy = r.height() <= h ? (h - r.height()) / 2 - r.top : Math.max(h - r.bottom, Math.min(0, -r.top));
			// The correction also goes into supp, so the next gesture starts from the clamped
			// position rather than the unclamped one.
			supp.postTranslate(dx, dy);
			draw.postTranslate(dx, dy);
		}
		imageView.setImageMatrix(draw);
	}

	@Override
	public void onDrag(float dx, float dy) {
		supp.postTranslate(dx, dy);
		apply();
	}

	@Override
	public void onFling(float startX, float startY, float velocityX, float velocityY) {
	}

	@Override
	public void onScale(float scaleFactor, float focusX, float focusY) {
		float[] v = new float[9];
		supp.getValues(v);
		// s is the step that keeps total zoom within 1 to 4: at zoom 3.5 with factor 1.5, 5.25 is
		// clamped to 4 and s = 4 / 3.5, about 1.14.
		float s = Math.max(1f, Math.min(4f, v[Matrix.MSCALE_X] * scaleFactor)) / v[Matrix.MSCALE_X];
		supp.postScale(s, s, focusX, focusY);
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of width or height refits; a move that keeps the same size keeps the
		// current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
