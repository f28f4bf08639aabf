/*
 * Creates the single instance lazily on the first call, and only at that moment fills the static
 * version from the package's version name.
 */
package com.welmerex.gaea.client.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Log;

/** The client's configuration: its version is the app's version name. */
public class ClientConfig {
	private static ClientConfig instance_;
	public static String version = "";

	public static ClientConfig getInstance() {
		if (instance_ == null) {
			instance_ = new ClientConfig();
			Context context = GaeaMain.getContext();
			try {
				// If the package lookup fails, the error is logged and version keeps its empty
				// default.
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(e.getMessage());
			}
		}
		return instance_;
	}
}
