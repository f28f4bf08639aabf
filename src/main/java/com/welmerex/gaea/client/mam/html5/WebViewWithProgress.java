package com.welmerex.gaea.client.mam.html5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welmerex.gaea.client.util.Utils;

/** A web view with a thin load progress bar over its top. */
public class WebViewWithProgress extends FrameLayout {
	private final WebView webView_;
	private final ProgressBar progressBar_;

	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView_ = new WebView(context);
		// Added first so the bar, added after it, draws on top.
		addView(webView_, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The horizontal style gives a determinate bar. Max 100 matches WebView's 0 to 100
		// progress.
		progressBar_ = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar_.setMax(100);
		// Full width, 3dp tall, at the top.
		addView(progressBar_, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.changeDipToPx(3)));
	}

	public WebView getWebView() {
		return webView_;
	}

	public ProgressBar getProgressBar() {
		return progressBar_;
	}
}
