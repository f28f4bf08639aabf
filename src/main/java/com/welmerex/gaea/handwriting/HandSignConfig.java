/*
 * Writes pen size and colour as ints under fixed keys in a private shared-preferences file whose
 * name is public.
 */
package com.welmerex.gaea.handwriting;

import android.content.Context;
import android.content.SharedPreferences;

/** The pen settings, kept in the app's handwriting settings file. */
public class HandSignConfig {
	public static final String FILE = "exmobi_handwriting";
	private final SharedPreferences settings_;

	public HandSignConfig(Context context) {
		settings_ = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public void setPenMaxSizeToXML(int size) {
		// apply writes to disk in the background but updates the in-memory values at once, so a
		// read right after sees the new size.
		settings_.edit().putInt("penMaxSize", size).apply();
	}

	public void setPenColorToXML(int color) {
		settings_.edit().putInt("penColor", color).apply();
	}
}
