package com.welmerex.gaea.client.mam.html5;

import android.view.View;

/** Retry on the fail layout: hides it, shows the web view and loads the page again. */
class RetryClickListener implements View.OnClickListener {
	private final MamHtml5MainActivity activity;

	RetryClickListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.failLayout.setVisibility(View.GONE);
		activity.webViewWithProgress.setVisibility(View.VISIBLE);
		// A new error shows the fail layout again through Html5WebViewClient.
		activity.webView.reload();
	}
}
