/*
 * Tracks one image slot in a page: the drawable shown, its size, whether it is visible or still
 * loading, its source URL and the task loading it.
 */
package com.welmerex.gaea.client.html.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.util.ImageLoader2;

public class ImageHolder {

    // 显示的drawable
    public Drawable drawable;

    // 是否可见
    public boolean visible = true;

    // 图片的宽高
    public int width;
    public int height;

    // 是否正在加载中
    public boolean loading = false;
    public boolean useDrawableSize = false;
    public String url;
    public ImageTask task = null;

    /**
     * Decodes the image at url only to read its size, then recycles that bitmap. When
     * useDrawableSize is set and a drawable exists, its intrinsic size wins, so 200x100 from the
     * file becomes 50x50 for a 50x50 drawable. With neither, width and height keep their old
     * values.
     */
    public void measure() {
        if (url != null && url.length() > 0) {
        	Bitmap bitmap = ImageLoader2.loadBitmap(url, AppContext.getCurrentContext());
        	if (bitmap != null) {
        		width = bitmap.getWidth();
                height = bitmap.getHeight();
                // 不再使用需要回收
                if(!bitmap.isRecycled()){
                	bitmap.recycle();
                }
        	}
        }
        if (useDrawableSize && drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
    }

	public String getUrl() {
		return url;
	}

	public void clearDrawable(){
		drawable = null;
	}
}
