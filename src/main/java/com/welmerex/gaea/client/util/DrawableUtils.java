package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class DrawableUtils {
	/** The image at a local path (or file:// URL), or null when there is none. */
	public static Drawable loadDrawable(String path, Context context) {
		if (path == null || path.length() == 0) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
