/*
 * Cancels the JsResult it was built with when the alert dialog is cancelled, so the page's blocked
 * alert call can return.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class AlertCancelListener implements android.content.DialogInterface.OnCancelListener {

    final HtmlChromeClient htmlChromeClient;
    final JsResult result;

    AlertCancelListener(HtmlChromeClient client, JsResult jsresult) {
        htmlChromeClient = client;
        result = jsresult;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
