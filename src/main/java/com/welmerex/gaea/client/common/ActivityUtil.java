/*
 * Asks the activity's window to drop its title bar, which Android accepts only before content is
 * set.
 */
package com.welmerex.gaea.client.common;

import android.app.Activity;
import android.view.Window;

public class ActivityUtil {
	public static void setNoTitle(Activity activity) {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
