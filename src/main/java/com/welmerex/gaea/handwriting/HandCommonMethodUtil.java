/*
 * Renders a view at its current size into an ARGB bitmap and hands that bitmap to the saver at
 * quality 100.
 */
package com.welmerex.gaea.handwriting;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welmerex.gaea.client.util.DrawableUtil;
import com.welmerex.gaea.client.util.Log;

/** Saves what a handwriting canvas shows. */
public class HandCommonMethodUtil {
	public static void getHandsignViewContent(View view, String path) {
		// A view that has not been laid out has zero size and cannot back a bitmap, so it is
		// logged and nothing is saved.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			Log.e("empty canvas: " + path);
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		DrawableUtil.saveBitmap(bitmap, path, 100);
	}
}
