/*
 * Button listener that dismisses its AlertDialog whichever button is pressed, ignoring the button
 * index and the dialog passed to the callback.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final ExmobiWebView.MyWebClient client;

    final AlertDialog alertDialog;

    DialogDismissListener(ExmobiWebView.MyWebClient p_client,
        AlertDialog p_alertDialog) {
        client = p_client;
        alertDialog = p_alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        alertDialog.dismiss();
    }

}
