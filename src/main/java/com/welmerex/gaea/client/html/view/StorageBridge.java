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
        boolean setSuccess = owner.getPage().setItem(key, value);
        return setSuccess;
    }

    public String get(String key) {
        String gotValue = owner.getPage().getItem(key);
        return gotValue;
    }

    public boolean remove(String key) {
        boolean removeSuccess = owner.getPage().removeItem(key);
        return removeSuccess;
    }

    public boolean setArray(String key, String[] value) {
        boolean setSuccess = owner.getPage().setArrayItem(key, value);
        return setSuccess;
    }

    /**
     * Array values are read back as a single string.
     */
    public String getArray(String key) {
        String gotValue = owner.getPage().getArrayItem(key);
        return gotValue;
    }

    public boolean removeArray(String key) {
        boolean removeSuccess = owner.getPage().removeArrayItem(key);
        return removeSuccess;
    }
}
