package com.welmerex.gaea.client.html.view;

/**
 * Loads a URL into the owner's web view when run, so the load can be posted to the UI thread.
 */
class UrlLoadTask implements Runnable {

    final ExmobiWebView owner;

    final String url;

    UrlLoadTask(ExmobiWebView p_owner, String p_url) {
        owner = p_owner;
        url = p_url;
    }

    @Override
    public void run() {
        if (owner.isLocalFile) {
            owner.webView.loadUrl("file://" + url);
        } else {
            owner.webView.loadUrl(url);
        }
    }

}
