/*
 * Relays the web view's progress and title callbacks to the activity's progress bar and title
 * view, and skips either one while it is null.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows load progress on the bar and the page title in the title bar. */
class Html5WebChromeClient extends WebChromeClient {
	private final MamHtml5MainActivity activity;

	Html5WebChromeClient(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (activity.progressBar != null) {
			activity.progressBar.setProgress(newProgress);
			// Shown while loading and hidden at 100, so a finished page leaves no empty bar
			// behind.
			activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (activity.titleView != null && title != null) {
			activity.titleView.setText(title.trim());
		}
	}
}
