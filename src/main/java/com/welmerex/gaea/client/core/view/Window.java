package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.HtmlPage;

import java.util.ArrayList;

/** A window: its pages, the last one active. */
public class Window {
	public ArrayList<HtmlPage> htmlPages_ = new ArrayList<HtmlPage>();

	public HtmlPage getActivePage() {
		// The last page added is active; null when there are none.
		return htmlPages_.isEmpty() ? null : htmlPages_.get(htmlPages_.size() - 1);
	}
}
