/*
 * Dismisses the dialog it was built with, not the one passed to onClick, so it has to be given the
 * dialog whose button it serves.
 */
package com.welmerex.gaea.client.html.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

	final HtmlView.MyWebClient client;
	final AlertDialog alertDialog;
	
	DismissClickListener(HtmlView.MyWebClient client, AlertDialog dialog) {
		this.client = client;
		this.alertDialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		alertDialog.dismiss();
	}
}
