/*
 * Parses the theme settings asset into a list of theme elements the first time the singleton is
 * asked for. Lookups then scan that list for the first element whose type, app id and name
 * attributes all match.
 */
package com.welmerex.gaea.client.view;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Log;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The themes in the theme settings file that ships with the app (assets/exmobi_theme.xml). */
public class ThemeManager {
	private static ThemeManager instance_;
	private NodeList themes_;

	public static ThemeManager getInstance() {
		if (instance_ == null) {
			instance_ = new ThemeManager();
			try (InputStream in = GaeaMain.getContext().getAssets().open("exmobi_theme.xml")) {
				instance_.themes_ = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("theme");
			} catch (Exception e) {
				// When parsing fails, themes_ stays null, so every later lookup returns null and
				// the file is never read again.
				Log.e(e.getMessage());
			}
		}
		return instance_;
	}

	/** The theme of that control type, app and name, or null. */
	public ThemeEntry getThemeEntry(int type, String appId, String name) {
		for (int i = 0; themes_ != null && i < themes_.getLength(); i++) {
			Element theme = (Element) themes_.item(i);
			// The type is compared as its decimal string, so 3 matches "3" but not "03". A missing
			// attribute reads as "", so a null appId or name never matches. The entry wraps this
			// same element.
			if (theme.getAttribute("type").equals(String.valueOf(type))
					&& theme.getAttribute("appid").equals(appId) && theme.getAttribute("name").equals(name)) {
				ThemeEntry entry = new ThemeEntry();
				entry.attributes = theme;
				return entry;
			}
		}
		return null;
	}
}
