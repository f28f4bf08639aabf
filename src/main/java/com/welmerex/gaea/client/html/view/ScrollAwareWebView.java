/*
 * WebView for ExmobiWebView that keeps the owner's progress bar at the scroll position and tells
 * the page when the view is shown or hidden. A visibility change hides the soft keyboard and
 * dispatches a DOM event on the document: onstart for VISIBLE, onstop for GONE. A repeat of the
 * same visibility within 1500 ms is dropped. The check uses this view's last visibility and the
 * owner's shared timestamp.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.util.GaeaUtils;

class ScrollAwareWebView extends WebView {

    final ExmobiWebView owner;

    final Context hostContext;

    private int lastVisibility = -1;

    ScrollAwareWebView(ExmobiWebView p_owner, Context context,
        Context p_hostContext) {
        super(context);
        owner = p_owner;
        hostContext = p_hostContext;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        AbsoluteLayout.LayoutParams lp =
                (AbsoluteLayout.LayoutParams) owner.progressBar
                    .getLayoutParams();
        // The bar's position is set to the scroll offset, so a scroll to (0, 300) places it at x
        // 0, y 300.
        lp.x = x;
        lp.y = y;
        owner.progressBar.setLayoutParams(lp);

        super.onScrollChanged(x, y, oldX, oldY);

    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Log.e("webview" + owner.webView.hashCode(), "onVisibilityChanged+"
                + visibility);
        // 1.5 秒内的重复回调不处理
        if (owner.lastVisibilityTime != -1 && visibility == lastVisibility) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - owner.lastVisibilityTime < 1500)) {
                return;
            }
        }
        // INVISIBLE hides the keyboard and updates the timestamp but sends no page event.
        GaeaUtils.hideSoftInput(hostContext);
        if (visibility == View.GONE) {
            owner.webView
                .loadUrl("javascript:"
                        + "var e = document.createEvent('HTMLEvents');var evt = 'onstop';"
                        + "e.initEvent(evt, false, true);document.dispatchEvent(e);");

        } else if (visibility == View.VISIBLE) {
            owner.webView
                .loadUrl("javascript:"
                        + "var e = document.createEvent('HTMLEvents');"
                        + "var evt = 'onstart';"
                        + "e.initEvent(evt, false, true);"
                        + "document.dispatchEvent(e);");

        }
        // Stamped only on handled changes, so the 1500 ms window for the same visibility counts
        // from the last one that got through.
        owner.lastVisibilityTime = System.currentTimeMillis();
        lastVisibility = visibility;

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

    }
}
