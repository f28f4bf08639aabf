/*
 * Switches the activity's views on load events. An error swaps the web view container for the fail
 * layout, which RetryClickListener swaps back. Each finished page sets the close area's visibility
 * from the history and from the activity's button flags.
 */
package com.welmerex.gaea.client.mam.html5;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A failed page load shows the fail layout; close shows once there is history to leave. */
class Html5WebViewClient extends WebViewClient {
	private final MamHtml5MainActivity activity;

	Html5WebViewClient(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.webViewWithProgress.setVisibility(View.GONE);
		activity.failLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// With history, close appears only if showCloseButton is non-zero. Without history, close
		// hides only if showBackButton is non-zero; otherwise its visibility is left as it was.
		if (view.canGoBack()) {
			if (activity.showCloseButton != 0) {
				activity.closeLayout.setVisibility(View.VISIBLE);
			}
		} else if (activity.showBackButton != 0) {
			activity.closeLayout.setVisibility(View.GONE);
		}
	}
}
