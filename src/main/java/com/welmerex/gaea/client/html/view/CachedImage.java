/*
 * Holds one page image loaded from a local path, kept as a plain drawable, a copy scaled to a
 * given size, or both. The page uid ties the entry to its page so ImageCache can drop all of that
 * page's images at once, and the cache sizes an entry by whichever drawable is set.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.BitmapUtils;
import com.welmerex.gaea.client.util.ImageLoader2;

class CachedImage {
	String url;
	String path;
	private long pageUid;
	Drawable drawable;
	
	Drawable scaledDrawable;
	final ImageCacheOwner owner;
	
	/**
	 * 
	 * @param previousUrl
	 *            本地图片路径
	 * @param url
	 *            原远程路径
	 */
	public CachedImage(ImageCacheOwner htmlview, String previousUrl, String url, long uid) {
		owner = htmlview;
		this.path = previousUrl;
		this.pageUid = uid;
		this.url = url;
		// 加载Drawable
		drawable = ImageLoader2.loadDrawable(previousUrl, AppContext.getCurrentContext());
	}
	
	public CachedImage(ImageCacheOwner htmlview, String previousUrl, String url, long uid, boolean resetSize, int w, int h) {
		owner = htmlview;
		this.path = previousUrl;
		this.pageUid = uid;
		this.url = url;
		// With resetSize only the scaled copy is built and drawable stays null, so a later scale()
		// call does nothing; a load or scale failure is printed and leaves scaledDrawable null.
		if (resetSize) {
			try {
				Bitmap bitmap = ImageLoader2.loadBitmap(previousUrl, AppContext.getCurrentContext());
				Bitmap scaledBitmap = BitmapUtils.scale(bitmap, w, h);
				if (scaledBitmap != null) {
					scaledDrawable = new BitmapDrawable(scaledBitmap);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			drawable = ImageLoader2.loadDrawable(previousUrl, AppContext.getCurrentContext());
		}
	}

	public Drawable getDrawable() {
		return drawable;
	}
	
	/**
	 * Scales from the plain drawable, so it needs the other load path; a null scale result keeps
	 * any earlier scaled copy.
	 */
	public void scale(int w, int h) {
		try {
			if (drawable != null) {
				Bitmap bitmap = BitmapUtils.toBitmap(drawable);
				Bitmap scaledBitmap = BitmapUtils.scale(bitmap, w, h);
				if (scaledBitmap != null) {
					scaledDrawable = new BitmapDrawable(scaledBitmap);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	public Drawable getScaledDrawable() {
		return scaledDrawable;
	}
	public long getPageUid() {
		return pageUid;
	}

}
