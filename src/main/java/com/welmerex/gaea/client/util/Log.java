/*
 * Logs error messages to the platform log under one fixed tag; a null message is logged as "null".
 */
package com.welmerex.gaea.client.util;

/** The client's log. */
public class Log {
	private static final String TAG = "gaea";

	public static void e(String msg) {
		android.util.Log.e(TAG, String.valueOf(msg));
	}
}
