package com.welmerex.gaea.client.mam.html5;

/** The menu, for a tap beside the menu button. */
class MenuLayoutClickListener extends MenuClickListener {
	/**
	 * Behaves exactly as MenuClickListener.
	 */
	MenuLayoutClickListener(MamHtml5MainActivity activity) {
		super(activity);
	}
}
