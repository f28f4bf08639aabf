package com.welmerex.gaea.client.html.view;

class ImageLruCache extends BaseLruCache{
	
	final ImageCache owner;
	
	ImageLruCache(ImageCache owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}
	
	@Override
	protected int sizeOf(Object value1, Object value2) {
		return sizeOf((String)value1, (CachedImage)value2);
	}
	
	/**
	 * Each entry counts as the cache's current entry count, not as its bitmap bytes.
	 */
	protected int sizeOf(String key, CachedImage value){
		return size();
	}

}
