package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welmerex.gaea.client.os.Rect_;
import com.welmerex.gaea.client.util.Utils;

/**
 * The pen-size slider: a bar from 20dp on and a thumb whose centre on the bar stands for the pen
 * size, from 2dp at the bar's left end to 10dp at its right end.
 */
public class PaintSliderView extends View {
	/**
	 * Pixel rectangles; only x_ and the sizes are used, since onDraw centres everything
	 * vertically.
	 */
	public Rect_ lastPoint_ = new Rect_();
	public Rect_ brushPosRect_ = new Rect_();
	public Rect_ brushProgressBarRect_ = new Rect_();
	public int brushPos_;
	public int penSize_;
	public int screemWidth;
	private int mode_;
	private boolean sliderShow_;
	private InfoConstants infoConstants_;
	private final Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PaintSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bar geometry is fixed in pixels at construction; only the vertical centre comes from the
		// view height at draw time.
		brushProgressBarRect_.x_ = Utils.changeDipToPx(20);
		brushProgressBarRect_.width_ = Utils.changeDipToPx(288);
		brushProgressBarRect_.height_ = Utils.changeDipToPx(4);
		brushPosRect_.width_ = Utils.changeDipToPx(24);
		brushPosRect_.height_ = Utils.changeDipToPx(24);
	}

	public void setMode(int mode) {
		mode_ = mode;
	}

	public void setInfoConstants(InfoConstants infoConstants) {
		infoConstants_ = infoConstants;
	}

	public void setSliderShow(boolean show) {
		sliderShow_ = show;
		invalidate();
	}

	/** Puts the thumb where the pen size stands on the bar. */
	public void setPenSize(int size) {
		// size is in pixels, the same unit as min and max.
		penSize_ = size;
		int min = Utils.changeDipToPx(2);
		int max = Utils.changeDipToPx(10);
		// Multiplies before dividing to keep precision. At 1px per dp, size 6 gives 20 + 4*288/8 =
		// 164. Sizes outside 2..10dp put the thumb past the bar's ends, because nothing clamps
		// them.
		int center = brushProgressBarRect_.x_ + (size - min) * brushProgressBarRect_.width_ / (max - min);
		// The thumb is 24dp wide, so at 1px per dp its left edge is at 164 - 12 = 152.
		brushPosRect_.x_ = center - brushPosRect_.width_ / 2;
		brushPos_ = brushPosRect_.x_;
		// The size reaches InfoConstants only once one has been set.
		if (infoConstants_ != null) {
			infoConstants_.setSignPenSize(size);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The y_ fields are ignored; bar and thumb share this centre line.
		int centerY = getHeight() / 2;
		paint_.setColor(Color.LTGRAY);
		canvas.drawRect(brushProgressBarRect_.x_, centerY - brushProgressBarRect_.height_ / 2,
				brushProgressBarRect_.x_ + brushProgressBarRect_.width_,
				centerY + brushProgressBarRect_.height_ / 2, paint_);
		paint_.setColor(Color.DKGRAY);
		canvas.drawCircle(brushPosRect_.x_ + brushPosRect_.width_ / 2f, centerY, brushPosRect_.width_ / 2f, paint_);
	}
}
