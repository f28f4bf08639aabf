package com.welmerex.gaea.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResourceUtils {
	private static Handler handler_;

	/** The id of a resource named as "R.type.name". */
	public static int getResId(Context context, String name) {
		return Utils.getResourcesIdentifier(context, name);
	}

	/**
	 * The path of a resource a page names: a URL or an absolute path stays; "res:" names a file in
	 * the app's root; anything else is beside the page, or in the app's root for a page with no
	 * URL.
	 */
	public static String resolveResourcePath(String appId, String src, String pageUrl, String appRoot,
			int resourceMode) {
		// Anything with a scheme, or an absolute path, is used as it stands.
		if (src.contains("://") || src.startsWith("/")) {
			return src;
		}
		if (src.startsWith("res:")) {
			// The "res:" prefix is dropped and the rest appended by plain concatenation, so the
			// root needs its trailing separator: "res:img/a.png" with "/app/" gives
			// "/app/img/a.png".
			return appRoot + src.substring(4);
		}
		if (pageUrl != null && pageUrl.length() > 0) {
			// Resolved beside the page: page "/app/p/index.html" and "a.png" give "/app/p/a.png".
			return new File(new File(pageUrl).getParentFile(), src).getPath();
		}
		return appRoot + src;
	}

	/** Percent-encodes in that charset what a URL may not hold as it is: spaces and non-ASCII. */
	public static String formatUrl(String url, String charset) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Printable ASCII passes through; space, control characters, DEL and everything above
			// them are encoded.
			if (c > ' ' && c < 0x7f) {
				out.append(c);
				continue;
			}
			try {
				// URLEncoder writes a space as "+", which a URL path does not read as a space, so
				// it becomes %20: "a b" gives "a%20b".
				out.append(URLEncoder.encode(String.valueOf(c), charset).replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				// An unknown charset leaves the character as it was.
				out.append(c);
			}
		}
		return out.toString();
	}

	/** "wifi", "mobile" or "none". */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** A local file is named by its absolute path. */
	public static boolean isLocalFile(String url) {
		return url != null && url.startsWith("/");
	}

	public static Handler getHandler() {
		// Made on first use; it runs posted work on the main thread whatever thread posts it.
		if (handler_ == null) {
			handler_ = new Handler(Looper.getMainLooper());
		}
		return handler_;
	}
}
