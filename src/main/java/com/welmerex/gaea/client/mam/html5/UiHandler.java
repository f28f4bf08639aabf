package com.welmerex.gaea.client.mam.html5;

import android.os.Handler;
import android.os.Looper;

/** The H5 screen's handler on the UI thread. */
class UiHandler extends Handler {
	UiHandler(MamHtml5MainActivity activity) {
		// Bound to the main looper, so posted work runs on the UI thread whichever thread posts
		// it.
		super(Looper.getMainLooper());
	}
}
