/*
 * Cancels the pending JavaScript result when its dialog is cancelled, so the waiting page script
 * resumes as if the alert was dismissed.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsCancelListener implements DialogInterface.OnCancelListener {

    final ChromeClient client;
    final JsResult result;

    JsCancelListener(ChromeClient p_client, JsResult p_result) {
        client = p_client;
        result = p_result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }

}
