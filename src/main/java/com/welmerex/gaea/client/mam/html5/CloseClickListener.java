/*
 * Finishes the activity at once on any click, without stepping back through the web view's history
 * first.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;

/** Close: closes the screen. */
class CloseClickListener implements View.OnClickListener {
	final MamHtml5MainActivity activity;

	CloseClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
