/*
 * Small helpers around the app context that GaeaMain supplies. They look up a resource id from a
 * dotted name, make a folder under the file root, convert dip to pixels, read the screen width,
 * and parse an int leniently.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.os.Global;

import java.io.File;

public class Utils {
	/** The id of a resource named as "R.type.name". */
	public static int getResourcesIdentifier(Context context, String name) {
		// The name must have at least three dot-separated parts: part 1 is the type and part 2 the
		// name, so "R.id.ok" looks up type "id" and name "ok". A shorter name throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = name.split("\\.");
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}

	/** The folder of that name under the file root, made if missing. */
	public static String getSysDirectory(String name) {
		// The name is appended to the root with no separator added, so the root must already end
		// with one. The path is returned even when mkdirs creates nothing.
		File dir = new File(Global.getFileRootPath() + name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static int changeDipToPx(int dip) {
		float density = GaeaMain.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dip at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dip * density + 0.5f);
	}

	public static int getScreenWidth() {
		return GaeaMain.getContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int parseObjToInt(Object obj, int defaultValue) {
		try {
			// Null becomes "null", and text such as "12.0" or " 12" fails to parse, so each of
			// these returns the default.
			return Integer.parseInt(String.valueOf(obj));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
