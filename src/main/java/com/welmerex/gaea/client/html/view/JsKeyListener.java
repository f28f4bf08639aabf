/*
 * Key listener for a JavaScript dialog. The back key confirms the result and returns false, so the
 * dialog's own back handling still runs. Every other key is reported consumed and does nothing.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.JsResult;

class JsKeyListener implements DialogInterface.OnKeyListener {

    final ChromeClient client;
    final JsResult result;

    JsKeyListener(ChromeClient p_client, JsResult p_result) {
        client = p_client;
        result = p_result;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result.confirm();
            consumed = false;
        }
        return consumed;
    }

}
