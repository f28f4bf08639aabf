package com.welmerex.gaea.client.view;

import org.w3c.dom.Element;

/** A theme of a control type; its attributes give the theme's values. */
public class ThemeEntry {
	/**
	 * The theme element itself; the theme's values are read off its attributes.
	 */
	public Element attributes;
}
