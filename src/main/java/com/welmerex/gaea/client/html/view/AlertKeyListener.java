package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

/**
 * Key listener for the JS alert dialog.
 */
class AlertKeyListener implements android.content.DialogInterface.OnKeyListener {

    final HtmlChromeClient htmlChromeClient;
    final JsResult result;

    AlertKeyListener(HtmlChromeClient client, JsResult jsresult) {
        htmlChromeClient = client;
        result = jsresult;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back confirms the result and returns false so the dialog still handles Back; every
        // other key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result.confirm();
            return false;
        }
		return true;
    }
}
