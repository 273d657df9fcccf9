package org.ralvoto.cache;

import android.content.Context;

/**
 * Settings of an ImageCache: its name and the most memory (in KB) its images may take.
 */
public class ImageCacheConfig {
	/** Largest total size of the images kept in memory, in KB. */
	public int maxSize;
	public final String name;

	public ImageCacheConfig(Context context, String name) {
		this.name = name;
		maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
	}
}
