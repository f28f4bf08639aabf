/*
 * Builds the dialog's layout in code: the message text sits above a row holding the OK and cancel
 * buttons, and the whole is padded 16dp on every side. Both buttons dismiss the dialog. OK then
 * runs the listener given to setOkClickListener.
 */
package com.welmerex.gaea.client.html.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.Utils;

/** An ask dialog: a title, a message, OK and cancel. */
public class AlertCustomDialog extends Dialog {
	/**
	 * Read at click time, so a listener set any time before OK is tapped still runs.
	 */
	private View.OnClickListener okClickListener_;

	public AlertCustomDialog(Context context, UIbase.AlertType type, String message, String title, String extra) {
		super(context);
		setTitle(title);
		int padding = Utils.changeDipToPx(16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(context);
		text.setText(message);
		root.addView(text);
		LinearLayout buttons = new LinearLayout(context);
		root.addView(buttons);
		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismissed before the listener runs. With a null listener, OK behaves the same as
				// cancel.
				dismiss();
				if (okClickListener_ != null) {
					okClickListener_.onClick(v);
				}
			}
		});
		buttons.addView(ok);
		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		buttons.addView(cancel);
		setContentView(root);
	}

	public void setOkClickListener(View.OnClickListener listener) {
		okClickListener_ = listener;
	}
}
