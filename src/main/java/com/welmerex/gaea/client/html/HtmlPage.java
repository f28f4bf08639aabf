package com.welmerex.gaea.client.html;

import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.view.View;

import java.util.HashMap;

/** A page: its controls by id and its script engine. */
public class HtmlPage {
	/**
	 * Each control's view, keyed by its numeric id.
	 */
	public HashMap<Integer, View> intIdMap_ = new HashMap<Integer, View>();
	public JScript js_ = new JScript();
	/**
	 * The strings start empty, never null.
	 */
	public String appId = "";
	public String pageUrl = "";
	public String appRoot = "";
	public int resourceMode = 0;
}
