package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DrawableUtil {
	/** Scales the image at src to width (a height of 0 keeps the aspect) and saves it at dst. */
	public static void scaleAndSaveBitmap(String src, String dst, int width, int height, int quality,
			Context context) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		// An unreadable source or an empty destination saves nothing.
		if (bitmap == null || dst == null || dst.length() == 0) {
			return;
		}
		if (height <= 0) {
			// Integer maths keeps the aspect: a 1000x500 image at width 300 gives 500*300/1000 =
			// 150. The result is never below 1.
			height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		}
		saveBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true), dst, quality);
	}

	/** Saves as PNG for a .png path, else as JPEG. */
	public static void saveBitmap(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		// Parent directories are made first so the file can be opened.
		file.getParentFile().mkdirs();
		// The extension test ignores case. Quality has no effect on PNG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(format, quality, out);
		} catch (IOException e) {
			Log.e(e.getMessage());
		}
	}
}
