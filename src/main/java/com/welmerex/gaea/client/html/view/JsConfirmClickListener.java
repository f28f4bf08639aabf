/*
 * Confirms the pending JavaScript result whichever button is clicked; ChromeClient attaches it to
 * the alert's OK button.
 */
package com.welmerex.gaea.client.html.view;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener implements DialogInterface.OnClickListener {

    final ChromeClient client;
    final JsResult result;

    JsConfirmClickListener(ChromeClient p_client, JsResult p_result) {
        client = p_client;
        result = p_result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

}
