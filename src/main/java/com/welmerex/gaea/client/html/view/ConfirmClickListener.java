/*
 * Confirms the JsResult when the alert's positive button is clicked, so the blocked alert call
 * returns; HtmlChromeClient attaches it together with the matching cancel and key listeners.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

    final HtmlChromeClient htmlChromeClient;
    final JsResult result;

    ConfirmClickListener(HtmlChromeClient client, JsResult jsresult) {
        htmlChromeClient = client;
        result = jsresult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
