// Stand-in for the maker's analytics SDK, which is not served: only the call this app makes.
package com.welmerex.mobiark.uaa;

import android.app.Activity;
import android.view.WindowManager;

public class MobArkAgent {
	public static void setHardwareAccelerated(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}
}
