package com.welmerex.gaea.client.html.view;

import org.mozilla.javascript.Function;

/** The page's signature control: where its signature is saved and what it shows. */
public class HandSignView extends View {
	public String dirPath = "";
	public String fileName = "";
	/**
	 * ARGB opaque black; the ff alpha byte makes the pen visible.
	 */
	public int nPenColor = 0xff000000;
	public int nPenSize = 3;
	public String nailPath = "";
	public String signPath = "";
	public Function onCallBack_;

	/** Drops the signature the control shows. */
	public void clearPaintPlane() {
		// Drops only the two paths; dirPath, fileName and the pen settings stay.
		signPath = "";
		nailPath = "";
	}

	public void setSignPath(String path) {
		signPath = path;
	}

	public void setThumbNailPath(String path) {
		nailPath = path;
	}

	/** Runs the control's script callback on its page. */
	public void onCallBack() {
		// Does nothing until there is a callback, a page and a script engine on that page.
		if (onCallBack_ != null && pPage_ != null && pPage_.js_ != null) {
			pPage_.js_.callJSFunction(onCallBack_, new Object[0]);
		}
	}
}
