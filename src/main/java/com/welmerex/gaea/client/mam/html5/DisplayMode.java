package com.welmerex.gaea.client.mam.html5;

/** How load progress shows. */
public enum DisplayMode {
	/**
	 * The only mode: a horizontal bar.
	 */
	Horizontal
}
