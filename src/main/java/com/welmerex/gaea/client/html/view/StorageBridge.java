package com.welmerex.gaea.client.html.view;

/**
 * Exposes page key/value storage to script; each method forwards to the owner's page.
 */
class StorageBridge {

    final ExmobiWebView owner;

    StorageBridge(ExmobiWebView p_owner) {
        owner = p_owner;
    }

    /**
     * Returns the page's own success flag unchanged.
     */
    public boolean set(String key, String value) {
        return owner.getPage().setItem(key, value);
    }

    public String get(String key) {
        return owner.getPage().getItem(key);
    }

    public boolean remove(String key) {
        return owner.getPage().removeItem(key);
    }

    public boolean setArray(String key, String[] value) {
        return owner.getPage().setArrayItem(key, value);
    }

    /**
     * Array values are read back as a single string.
     */
    public String getArray(String key) {
        return owner.getPage().getArrayItem(key);
    }

    public boolean removeArray(String key) {
        return owner.getPage().removeArrayItem(key);
    }
}
