package com.welmerex.gaea.client.html.view;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

class ImageLruCache extends BaseLruCache{
	
	final ImageCache owner;
	
	ImageLruCache(ImageCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}
	
	@Override
	protected int sizeOf(Object key, Object value) {
		return sizeOf((String)key, (CachedImage)value);
	}
	
	/**
	 * Each entry counts as the bytes of its bitmap, the plain one or else the scaled one, and as
	 * one without a bitmap.
	 */
	protected int sizeOf(String key, CachedImage value){
		Drawable drawable = value.drawable != null ? value.drawable : value.scaledDrawable;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap().getByteCount();
		}
		return 1;
	}

}
