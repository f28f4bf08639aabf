// Stand-in for the page engine's view base class: the engine that lays out and paints page
// controls is not in this build, so a control here keeps its page and has no painting of its own.
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.html.HtmlPage;

public class View {
	public HtmlPage pPage_;

	/** Asks the page engine to paint the control again. */
	public void invalidate() {
	}
}
