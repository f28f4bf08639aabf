/*
 * Reads, writes and removes plain and array values in the current page's storage by key. It
 * fetches the page anew on each call and returns the page's own result unchanged.
 */
package com.welmerex.gaea.client.html.view;

class StorageBridge2 {

	final HtmlView htmlView;
	
	StorageBridge2(HtmlView view) {
		htmlView = view;
	}
	
	public String get(String key) {
		return htmlView.getPage().getValue(key);
	}

	public String getArray(String key) {
		return htmlView.getPage().getArrayValue(key);
	}

	public boolean remove(String key) {
		return htmlView.getPage().removeValue(key);
	}

	public boolean removeArray(String key) {
		return htmlView.getPage().removeArrayValue(key);
	}

	public boolean set(String key, String value) {
		return htmlView.getPage().setValue(key, value);
	}
	
	public boolean setArray(String key, String[] value) {
		return htmlView.getPage().setArrayValue(key, value);
	}
}
