/*
 * Loads a URL into HtmlView only while htmlView.action is set. It records the raw and resolved
 * URL, then chooses among opening a script link, loading a local file and loading a remote page.
 */
package com.welmerex.gaea.client.html.view;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.html.model.LinkElement;
import com.welmerex.gaea.client.util.GaeaUtils;

class UrlLoader {

	final HtmlView htmlView;
	
	UrlLoader(HtmlView view) {
		htmlView = view;
	}
	
	public void load(String url) {
		if (htmlView.action) {
			htmlView.currentUrl = url;
			htmlView.resolvedUrl = htmlView.resolvePath(url);
			// The checks use contains, not a prefix, so a resolved path holding http or cache@
			// anywhere loads as remote with localFile false; script: URLs are opened as links
			// instead.
			if (!htmlView.resolvedUrl.contains("http") && !htmlView.resolvedUrl.contains("cache@")) {
				if (htmlView.resolvedUrl.startsWith("script:")) {
					LinkElement link = htmlView.createLink(htmlView.resolvedUrl, "", "", GaeaUtils.parseTarget("_black"));
					if (link != null && link.href != null && link.href.length() > 0) {
						htmlView.linkLoader.open(link, null, false, AppContext.getCurrentContext());
					}
				} else {
					htmlView.localFile = true;
					htmlView.loadUrl(htmlView.resolvedUrl);
				}
			} else {
				htmlView.localFile = false;
				htmlView.loadUrl(htmlView.resolvedUrl);
			}
		}
	}
}
