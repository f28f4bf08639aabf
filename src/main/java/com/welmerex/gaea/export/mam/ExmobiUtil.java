package com.welmerex.gaea.export.mam;

public class ExmobiUtil {
	/** Trims a URL a page hands over; one with neither a scheme nor a local path is taken as http. */
	public static String processUrl(String url) {
		url = url.trim();
		if (url.contains("://") || url.startsWith("/")) {
			return url;
		}
		return "http://" + url;
	}
}
