/*
 * Tears down the owner's web view: removes it from the page container if there is one, clears its
 * children and drawing cache, destroys it, and nulls the reference so a repeat run does nothing.
 */
package com.welmerex.gaea.client.html.view;

class WebViewDestroyTask implements Runnable {

    final ExmobiWebView owner;

    WebViewDestroyTask(ExmobiWebView p_owner) {
        owner = p_owner;
    }

    @Override
    public void run() {
        if (owner.webView != null) {
            if (owner.getPage().getContainer() != null) {
                owner.getPage().getContainer().removeView(owner.webView);
            }

            owner.webView.removeAllViews();
            owner.webView.destroyDrawingCache();
            owner.webView.destroy();
            owner.webView = null;
        }
    }

}
