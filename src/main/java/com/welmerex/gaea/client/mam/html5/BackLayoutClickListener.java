package com.welmerex.gaea.client.mam.html5;

/** Back, for a tap beside the back button. */
class BackLayoutClickListener extends BackClickListener {
	/**
	 * Behaves exactly as BackClickListener.
	 */
	BackLayoutClickListener(MamHtml5MainActivity activity) {
		super(activity);
	}
}
