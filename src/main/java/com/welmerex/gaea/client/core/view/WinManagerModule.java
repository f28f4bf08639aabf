package com.welmerex.gaea.client.core.view;

import java.util.ArrayList;

/** The window manager: the open windows, the last one active. */
public class WinManagerModule {
	public ArrayList<Window> windows_ = new ArrayList<Window>();

	public Window getActiveWindow() {
		// The last window added is active; null when there are none.
		return windows_.isEmpty() ? null : windows_.get(windows_.size() - 1);
	}
}
