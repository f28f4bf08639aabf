/*
 * Keeps page images in a memory-bounded LRU cache keyed by string, filled through put, read
 * through get, and emptied page by page through clearByPageUid.
 */
package com.welmerex.gaea.client.html.view;

import android.content.Context;

import com.welmerex.gaea.client.util.GaeaLog;

import java.util.Iterator;

/**
 * 自定义图片缓存类
 * 
 */
public class ImageCache{

	//缓存容器，URL与图片对应 
	private BaseLruCache cache;
	
	public ImageCache(Context context){
		// 获取到可用内存的8分之一作为缓存
		int maxMemorySize = (int) Runtime.getRuntime().maxMemory()/8;
		// The limit is in the units ImageLruCache sizes entries in, bitmap bytes; with a 256 MB
		// heap limit it comes to 32 MB.
		cache = new ImageLruCache(this, maxMemorySize);
	}

	/**
	 * 读取缓存 
	 * 
	 * @param key
	 * @return
	 */
	public CachedImage get(String key){
		return (CachedImage)cache.get(key);
	}

	/**
	 * 依据htmlviewUID清除缓存 
	 * 
	 * @param htmlviewUID 
	 * @param lockSwap
	 */
	public void clearByPageUid(long htmlviewUID, byte[] lockSwap){ 
		//清除图片
		if (cache != null && cache.size() > 0) { 
			// Matching entries are removed from both the key iterator and the cache while lockSwap
			// is held, so lockSwap must be non-null whenever any entry matches.
			Iterator it = cache.snapshot().keySet().iterator();
			while(it.hasNext()){
				String key = (String)it.next();
				CachedImage cimage = (CachedImage)cache.get(key);
				if(cimage != null && (htmlviewUID == cimage.getPageUid())){
					synchronized(lockSwap)
					{
						it.remove(); 
						cache.remove(key);
						GaeaLog.debug("clearCustomImageByPageUID():Clear custom image" + " htmlpage" + "UID = " + htmlviewUID);
					}

				}
			}

		}
	 
	}

	/**
	 * 保存到缓存 
	 * 
	 * @param key
	 * @param value 
	 */
	public void put(String key, CachedImage value){
		// An existing entry for the key is kept, not replaced, and a null value is ignored.
		if (get(key) == null && value != null) {
			cache.put(key, value);
		}
	}

}
