/*
 * Runnable that moves and resizes the owner's web view to a given rectangle by rewriting its
 * absolute-layout parameters.
 */
package com.welmerex.gaea.client.html.view;

import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.common.Rect;

class LayoutUpdateTask implements Runnable {

    final ExmobiWebView owner;

    final Rect rect;

    LayoutUpdateTask(ExmobiWebView p_owner, Rect p_rect) {
        owner = p_owner;
        rect = p_rect;
    }

    @Override
    public void run() {
        try {
            if (owner.webView != null) {
                // The cast requires the web view to sit in an AbsoluteLayout. Any exception is
                // printed and the layout is left as it was. setLayoutParams is called so the new
                // values take effect.
                AbsoluteLayout.LayoutParams lp =
                        (AbsoluteLayout.LayoutParams) owner.webView
                            .getLayoutParams();
                lp.x = rect.x;
                lp.y = rect.y;
                lp.width = rect.width;
                lp.height = rect.height;
                owner.webView.setLayoutParams(lp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
