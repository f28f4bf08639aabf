package com.welmerex.gaea.client.mam.html5;

/** Tears the web view down once the screen is destroyed. */
class DestroyTask implements Runnable {
	private final MamHtml5MainActivity activity;

	DestroyTask(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// Runs once at most in effect: webView is nulled afterwards, and other code checks it for
		// null.
		if (activity.webView != null) {
			activity.webView.removeAllViews();
			activity.webView.destroyDrawingCache();
			activity.webView.destroy();
			activity.webView = null;
		}
	}
}
