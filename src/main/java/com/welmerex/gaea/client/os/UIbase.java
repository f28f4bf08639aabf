package com.welmerex.gaea.client.os;

public class UIbase {
	/**
	 * Opaque white in ARGB.
	 */
	public static final int COLOR_White = 0xffffffff;

	public enum AlertType {
		/**
		 * The only type; the ask dialog takes it.
		 */
		ALERT_ASK
	}
}
