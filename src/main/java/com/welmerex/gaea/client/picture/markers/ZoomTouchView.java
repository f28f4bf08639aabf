/*
 * Consumes touches only while it is enabled and its slate is in zoom mode, and then moves the
 * slate through its view translation and scale rather than by redrawing. One finger drags the
 * slate by the change since the last event. Two or more fingers scale it by the ratio of the
 * distance between the first two fingers to that distance's previous value.
 */
package com.welmerex.gaea.client.picture.markers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/** While its slate is in zoom mode, dragging pans the slate and pinching scales it. */
public class ZoomTouchView extends View {
	private Slate slate_;
	private float lastX_;
	private float lastY_;
	private float lastSpan_;

	public ZoomTouchView(Context context) {
		super(context);
	}

	public void setSlate(Slate slate) {
		slate_ = slate;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || slate_ == null || !slate_.getZoomMode()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX_ = event.getX();
			lastY_ = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpan_ = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the drag restarts from the other of the first two fingers, so
			// the slate does not jump on the next move.
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			lastX_ = event.getX(rest);
			lastY_ = event.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float span = span(event);
				// A zero span is skipped, since it would divide by zero or collapse the scale.
				if (lastSpan_ > 0 && span > 0) {
					// Example: at scale 1, fingers moving from 100px apart to 150px apart give
					// scale 1.5; lastSpan_ is then updated, so the next step is measured from
					// 150px.
					float scale = slate_.getScaleX() * span / lastSpan_;
					slate_.setScaleX(scale);
					slate_.setScaleY(scale);
				}
				lastSpan_ = span;
			} else {
				slate_.setTranslationX(slate_.getTranslationX() + event.getX() - lastX_);
				slate_.setTranslationY(slate_.getTranslationY() + event.getY() - lastY_);
				lastX_ = event.getX();
				lastY_ = event.getY();
			}
			break;
		}
		return true;
	}

	private static float span(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
