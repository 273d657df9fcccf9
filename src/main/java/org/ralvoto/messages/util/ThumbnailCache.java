package org.ralvoto.messages.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of message thumbnails keyed by message id, sized to an eighth of the heap. The
 * app creates the one instance; list rows reach it through getInstance().
 */
public final class ThumbnailCache {

	private static ThumbnailCache instance;

	private final LruCache cache;

	public ThumbnailCache(Context context) {
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		this.cache = new LruCache(maxKb) {
			protected int sizeOf(Object key, Object value) {
				return ((Bitmap) value).getByteCount() / 1024 + 1;
			}
		};
		instance = this;
	}

	public static ThumbnailCache getInstance() {
		return instance;
	}

	public final Bitmap get(String key) {
		return key == null ? null : (Bitmap) this.cache.get(key);
	}

	public final void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			this.cache.put(key, bitmap);
		}
	}

	/** On low memory: keeps only the newest half. */
	public final void trim() {
		this.cache.trimToSize(this.cache.maxSize() / 2);
	}
}
