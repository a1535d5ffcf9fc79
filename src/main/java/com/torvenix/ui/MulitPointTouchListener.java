/*
 * Turns touches on an ImageView into matrix transforms. The first finger starts a drag, and a
 * second finger more than 10px away switches to a pinch zoom around the two fingers' midpoint.
 * Every move rebuilds matrix from savedMatrix, the snapshot taken when the gesture began, so
 * offsets and scales never pile up between events. A touch that neither passed the touch slop nor
 * zoomed counts as a tap and is passed on through performClick.
 */
package com.torvenix.ui;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 图片的多点触控：单指拖动，双指缩放。轻点(没有拖动和缩放)仍交给控件的点击事件。
 */
public class MulitPointTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	// 两指距离小于此值(像素)时不开始缩放
	private static final float MIN_DISTANCE = 10f;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private int mode = NONE;
	private float oldDist = 1f;
	// 本次触摸是否拖动或缩放过
	private boolean moved;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!(v instanceof ImageView)) {
			return false;
		}
		ImageView view = (ImageView) v;
		// Masking strips the pointer index from the action, so second-finger down and up events
		// match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Matrix mode is entered only once, seeded with the matrix that the current scale type
			// was drawing with.
			if (view.getScaleType() != ImageView.ScaleType.MATRIX) {
				// 从当前显示的样子开始变换，避免图片跳动
				matrix.set(view.getImageMatrix());
				view.setScaleType(ImageView.ScaleType.MATRIX);
				view.setImageMatrix(matrix);
			}
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			moved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > MIN_DISTANCE) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				view.performClick();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// After one of two fingers lifts, moves are ignored until a new first touch starts
			// another drag.
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
				// Once moved is set, the drag follows the finger on every event, even back inside
				// the slop.
				if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
					moved = true;
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
				}
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > MIN_DISTANCE) {
					matrix.set(savedMatrix);
					// Ratio of the current spacing to the starting spacing, so fingers going from
					// 100px to 150px apart scale the image by 1.5.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		view.setImageMatrix(matrix);
		// Consuming every event is what lets ACTION_UP reach this listener, so clicks come only
		// from the performClick above.
		return true;
	}

	/** 两指间距离 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** 两指中点 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
