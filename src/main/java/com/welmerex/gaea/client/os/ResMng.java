package com.welmerex.gaea.client.os;

import android.content.Context;

/** Reads the app's resources by name. */
public class ResMng {
	public static String getResString(String name, Context context) {
		// A name with no string resource gives id 0, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
