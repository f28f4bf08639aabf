/*
 * Turns each download the web view starts into a system download request saved in the public
 * Downloads folder, then shows the file name in the activity's toast.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/** Hands a file the page links to to Android's download manager. */
class Html5DownloadListener implements DownloadListener {
	private final MamHtml5MainActivity activity;

	Html5DownloadListener(MamHtml5MainActivity activity) {
		this.activity = activity;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// Guessed from the URL, the Content-Disposition header and the MIME type; the same name is
		// used for the saved file and for the toast.
		String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimetype);
		// Passes the page's user agent on, so the server sees the download come from the same
		// client as the page.
		request.addRequestHeader("User-Agent", userAgent);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
		activity.showToast(name);
	}
}
