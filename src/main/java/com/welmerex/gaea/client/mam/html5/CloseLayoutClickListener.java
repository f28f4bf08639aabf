package com.welmerex.gaea.client.mam.html5;

/** Close, for a tap beside the close button. */
class CloseLayoutClickListener extends CloseClickListener {
	/**
	 * Behaves exactly as CloseClickListener.
	 */
	CloseLayoutClickListener(MamHtml5MainActivity activity) {
		super(activity);
	}
}
