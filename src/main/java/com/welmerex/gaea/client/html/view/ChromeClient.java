/*
 * Handles the WebView's browser-side callbacks for its ExmobiWebView. JavaScript alerts become
 * native dialogs, and load progress drives the owner's progress bar. Full-screen video swaps the
 * web view out of its parent for the custom view and back. onShowCustomView and onHideCustomView
 * share the owner's customView, customViewParent and customViewCallback, plus the parent size
 * saved here, so a hide restores what the preceding show changed.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.Dimens;
import com.welmerex.gaea.client.util.GaeaUtils;

class ChromeClient extends WebChromeClient {

    final ExmobiWebView owner;

    final Context context;

    // The parent's size before full screen, put back when the custom view is hidden.
    int parentWidth;
    int parentHeight;

    ChromeClient(ExmobiWebView p_owner, Context p_context) {
        super();
        owner = p_owner;
        context = p_context;
    }

    @Override
    public void onHideCustomView() {

        ExmobiWebView.isCustomViewShown = false;
        // The parent is looked up once from the web view and cached on the owner, so later calls
        // still find it after the web view has been removed from it.
        if (owner.customViewParent == null) {
            owner.customViewParent = (ViewGroup) owner.webView.getParent();
        }
        ViewGroup.LayoutParams lp = owner.customViewParent.getLayoutParams();
        // A page-declared orientation wins; with none (null or empty) GaeaUtils restores the saved
        // orientation, undoing the landscape request made in onShowCustomView.
        if (owner.getPage().screenOrientation != null
                && owner.getPage().screenOrientation.length() > 0) {
            GaeaUtils.setScreenOrientation(owner.getPage().screenOrientation);
        } else {
            GaeaUtils.restoreScreenOrientation();
        }

        // Only a shown custom view is undone: the parent gets back its saved size, the web view
        // replaces the custom view, and WebView is told through the stored callback.
        if (owner.customView != null) {
            lp.width = parentWidth;
            lp.height = parentHeight;
            owner.customViewParent.removeView(owner.customView);
            owner.customView = null;
            if (owner.webView != null) {
                owner.customViewParent.addView(owner.webView);
            }
            owner.customViewCallback.onCustomViewHidden();
        }

    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
        JsResult result) {

        String alertTipStr =
                Dimens.getString("exmobi_res_msg_tip",
                    context);

        AlertDialog.Builder localBuilder =
                new AlertDialog.Builder(context);
        localBuilder.setMessage(message);
        localBuilder.setTitle(alertTipStr);
        localBuilder.setCancelable(true);
        localBuilder.setPositiveButton(android.R.string.ok,
            new JsConfirmClickListener(this, result));

        localBuilder.setOnCancelListener(new JsCancelListener(this,
                result));

        localBuilder.setOnKeyListener(new JsKeyListener(this,
                result));

        localBuilder.show();
        // Returning true tells WebView the alert is handled here, so one of the dialog listeners
        // must confirm or cancel the JsResult.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // With progress hidden, the bar is forced gone on every update. Otherwise 100 hides it,
        // and a lower value such as 40 shows the bar at 40.
        if (owner.showProgress) {
            if (newProgress >= 100) {
                owner.progressBar.setVisibility(View.GONE);
            } else {
                if (owner.progressBar.getVisibility() == View.GONE) {
                    owner.progressBar.setVisibility(View.VISIBLE);
                }
                owner.progressBar.setProgress(newProgress);
            }
        } else {
            owner.progressBar.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        ExmobiWebView.isCustomViewShown = true;
        if (owner.customViewParent == null) {
            owner.customViewParent = (ViewGroup) owner.webView.getParent();
        }
        Activity activity = (Activity) AppContext.getContext();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Only one custom view at a time: a second request is refused at once through its own
        // callback, though landscape has already been requested.
        if (owner.customView != null) {
            callback.onCustomViewHidden();
        } else {

            ViewGroup.LayoutParams lp =
                    owner.customViewParent
                        .getLayoutParams();
            // The current size is saved before it is overwritten, because onHideCustomView writes
            // these values back.
            parentWidth = lp.width;
            parentHeight = lp.height;
            // The parent fills its own container.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (owner.webView != null) {
                owner.customViewParent.removeView(owner.webView);
            }
            try {
                owner.customViewParent.addView(view,
                    new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
            } catch (Exception e) {
            }
            owner.customView = view;
            owner.customViewCallback = callback;
        }
    }
}
