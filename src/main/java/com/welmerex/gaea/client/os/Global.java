package com.welmerex.gaea.client.os;

import android.provider.Settings;

import com.welmerex.gaea.client.base.GaeaMain;

/** The client's global state: the file root and the device ids. */
public class Global {
	private static Global global_;
	public String imsi_ = "";
	public String imei_ = "";

	public static Global getGlobal() {
		// Built on first call and needs GaeaMain's context to be set.
		if (global_ == null) {
			global_ = new Global();
			// imei_ takes Settings.Secure.ANDROID_ID; imsi_ is never set here and stays empty.
			global_.imei_ = Settings.Secure.getString(GaeaMain.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return global_;
	}

	public static String getFileRootPath() {
		// Ends with a slash, so callers can append relative names.
		return GaeaMain.getContext().getFilesDir().getAbsolutePath() + "/";
	}
}
