/*
 * Stores each stroke as a Path paired with its own Paint in two parallel lists, so changes to the
 * pen affect only later strokes, and undo removes the last pair. onDraw repaints everything each
 * time: the background colour, then the image at the top-left, then the strokes from oldest to
 * newest. A touch first closes a visible slider or colour popup and is consumed without drawing;
 * otherwise drawing needs setCanDraw(true) and zoom mode off.
 */
package com.welmerex.gaea.client.picture.markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The drawing canvas: draws the finger's strokes over a background colour and an optional image.
 * In zoom mode it leaves touches to the ZoomTouchView beneath it.
 */
public class Slate extends View {
	/**
	 * Index-aligned with paints_: every add and remove changes both lists together.
	 */
	private final ArrayList<Path> paths_ = new ArrayList<Path>();
	private final ArrayList<Paint> paints_ = new ArrayList<Paint>();
	private Path currentPath_;
	private Bitmap bitmap_;
	/**
	 * 0 is fully transparent, so until a colour is set, whatever lies behind the canvas shows
	 * through.
	 */
	private int drawingBackground_ = 0;
	/**
	 * In pixels, and passed straight to setStrokeWidth without any dp conversion.
	 */
	private int penSize_ = 6;
	private int penColor_ = 0xff000000;
	private int penType_ = 0;
	private boolean canDraw_ = false;
	private boolean zoomMode_ = false;
	private View paintSliderView_;
	private View colorPanelView_;

	public Slate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPenSize(int size) {
		penSize_ = size;
	}

	public void setPenColor(int color) {
		penColor_ = color;
	}

	/** 0 draws smooth round strokes; any other type draws square-ended ones. */
	public void setPenType(int type) {
		penType_ = type;
	}

	public void setCanDraw(boolean canDraw) {
		canDraw_ = canDraw;
	}

	public void setZoomMode(boolean zoomMode) {
		zoomMode_ = zoomMode;
	}

	public boolean getZoomMode() {
		return zoomMode_;
	}

	public void setDrawingBackground(int color) {
		drawingBackground_ = color;
		invalidate();
	}

	/** The image the strokes are drawn over. */
	public void paintBitmap(Bitmap bitmap) {
		bitmap_ = bitmap;
		invalidate();
	}

	/** Popups that a touch on the canvas closes. */
	public void setPaintSliderView(View view) {
		paintSliderView_ = view;
	}

	public void setColorPanelView(View view) {
		colorPanelView_ = view;
	}

	public void undo() {
		if (!paths_.isEmpty()) {
			paths_.remove(paths_.size() - 1);
			paints_.remove(paints_.size() - 1);
			invalidate();
		}
	}

	/** Drops the strokes and the image. */
	public void clear() {
		paths_.clear();
		paints_.clear();
		currentPath_ = null;
		bitmap_ = null;
		invalidate();
	}

	public void dispose() {
		clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(drawingBackground_);
		if (bitmap_ != null) {
			canvas.drawBitmap(bitmap_, 0, 0, null);
		}
		for (int i = 0; i < paths_.size(); i++) {
			canvas.drawPath(paths_.get(i), paints_.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (closePopup(paintSliderView_) || closePopup(colorPanelView_)) {
			return true;
		}
		if (!canDraw_ || zoomMode_) {
			// Returning false declines the whole gesture, since a view that refuses ACTION_DOWN
			// receives none of that gesture's later events.
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new Paint for each stroke captures the pen as it is now. For example, drawing in
			// black, switching to red and drawing again leaves the first stroke black.
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(penColor_);
			paint.setStrokeWidth(penSize_);
			paint.setStrokeCap(penType_ == 0 ? Paint.Cap.ROUND : Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			currentPath_ = new Path();
			currentPath_.moveTo(x, y);
			// Added at once, so the stroke is drawn while the finger moves and not only after it
			// lifts.
			paths_.add(currentPath_);
			paints_.add(paint);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (currentPath_ != null) {
				// The check is needed because a MOVE can arrive with no current path, for example
				// after clear() during a gesture or after a DOWN that only closed a popup.
				currentPath_.lineTo(x, y);
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Ending the stroke on UP means no later MOVE event can extend it.
				currentPath_ = null;
			}
			break;
		}
		invalidate();
		return true;
	}

	/**
	 * Hides the popup and returns true only if it was visible, so the caller consumes that one
	 * touch.
	 */
	private boolean closePopup(View popup) {
		if (popup != null && popup.getVisibility() == View.VISIBLE) {
			popup.setVisibility(View.GONE);
			return true;
		}
		return false;
	}
}
