package com.welmerex.gaea.client.mam.html5;

import android.graphics.drawable.Drawable;

/** A row of the H5 screen's menu. */
class MenuItem {
	/**
	 * When icon is set, it takes precedence over iconResId.
	 */
	int iconResId;
	Drawable icon;
	String title;
	int textColor;
	int bgColor;
	int bgClickColor;
	int borderColor;
}
