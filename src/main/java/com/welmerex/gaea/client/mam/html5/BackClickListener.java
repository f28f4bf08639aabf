package com.welmerex.gaea.client.mam.html5;

import android.view.View;

/** Back: one step back in the page's history, or, with none, closes the screen. */
class BackClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	BackClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// Goes through onBackPressed, so the screen's own back handling decides between going back
		// in history and closing.
		activity.onBackPressed();
	}
}
