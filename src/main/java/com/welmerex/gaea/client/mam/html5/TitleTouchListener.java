package com.welmerex.gaea.client.mam.html5;

import android.view.MotionEvent;
import android.view.View;

/** Two presses on the title bar within a second scroll the page to its top. */
class TitleTouchListener implements View.OnTouchListener {
	private final MamHtml5MainActivity activity;
	private long firstClick_ = 0;

	TitleTouchListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Only presses count. A first press arms the timer; the second press, in time or not,
		// disarms it, so a late second press starts no new pair.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long now = System.currentTimeMillis();
			if (firstClick_ == 0) {
				firstClick_ = now;
			} else {
				if (now - firstClick_ < 1000 && activity.webView != null) {
					activity.webView.scrollTo(0, 0);
				}
				firstClick_ = 0;
			}
		}
		// Consumes every event, so the title bar itself gets no clicks.
		return true;
	}
}
