/*
 * Runnable that repaints the owning view, so a repaint can be posted to a handler.
 */
package com.welmerex.gaea.client.html.view;

class RefreshTask implements Runnable {

    final ExmobiWebView owner;

    RefreshTask(ExmobiWebView p_owner) {
        owner = p_owner;
    }

    @Override
    public void run() {
        owner.repaint();
    }

}
