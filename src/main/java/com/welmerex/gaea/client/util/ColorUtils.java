package com.welmerex.gaea.client.util;

import android.graphics.Color;

public class ColorUtils {
	/** A colour such as "#rrggbb"; empty or unreadable text gives the default. */
	public static int parseColor(String text, int defaultColor) {
		if (text == null || text.length() == 0) {
			return defaultColor;
		}
		try {
			// Trimmed first. Color.parseColor also takes "#aarrggbb" and some colour names.
			return Color.parseColor(text.trim());
		} catch (IllegalArgumentException e) {
			return defaultColor;
		}
	}
}
