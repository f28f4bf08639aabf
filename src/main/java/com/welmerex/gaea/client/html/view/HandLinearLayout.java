/*
 * Adds no behaviour to LinearLayout; the constructor taking attributes lets layout XML inflate it
 * by class name.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The handwriting colour panel. */
public class HandLinearLayout extends LinearLayout {
	public HandLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
