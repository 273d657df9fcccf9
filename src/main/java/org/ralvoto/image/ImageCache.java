package org.ralvoto.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ralvoto.cache.ImageCacheConfig;

/**
 * The app's image cache: drawables kept in memory by key up to the configured size, and
 * loading of images into image views off the main thread (from a file, a URL or a BitmapProvider).
 * A view shows the placeholder while its image loads, and only the image it asked for last.
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/** Key each view waits for. */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private LruCache<String, Drawable> memory;
	private String name = TAG;

	public ImageCache(Context context) {
		this.context = context.getApplicationContext();
		memory = newMemory((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	private static LruCache<String, Drawable> newMemory(int maxKb) {
		return new LruCache<String, Drawable>(Math.max(1, maxKb)) {
			@Override
			protected int sizeOf(String key, Drawable value) {
				if (value instanceof BitmapDrawable && ((BitmapDrawable) value).getBitmap() != null) {
					return Math.max(1, ((BitmapDrawable) value).getBitmap().getByteCount() / 1024);
				}
				return 1;
			}
		};
	}

	public void setConfig(ImageCacheConfig config) {
		memory.evictAll();
		memory = newMemory(config.maxSize);
		name = config.name;
	}

	public void clearCache() {
		memory.evictAll();
	}

	public Drawable getDrawable(String key) {
		return key == null ? null : memory.get(key);
	}

	public void putDrawable(String key, Drawable drawable) {
		if (key != null && drawable != null) {
			memory.put(key, drawable);
		}
	}

	/**
	 * Shows the image file (or http(s) URL) at path, changed by processor (may be null), under key.
	 */
	public void loadImage(String key, String path, ImageView view, BitmapProcessor processor, Bitmap placeholder) {
		load(key, view, new FileSource(path, 0, 0), processor, placeholder);
	}

	/**
	 * Shows the image file at path decoded to about width x height.
	 */
	public void loadFromFile(String path, int width, int height, ImageView view, BitmapProcessor processor, Bitmap placeholder) {
		load(path + "@" + width + "x" + height, view, new FileSource(path, width, height), processor, placeholder);
	}

	public void loadWithProvider(String key, ImageView view, BitmapProvider provider, BitmapProcessor processor, Bitmap placeholder) {
		load(key, view, provider, processor, placeholder);
	}

	private void load(String key, ImageView view, BitmapProvider source, BitmapProcessor processor, Bitmap placeholder) {
		Drawable cached = getDrawable(key);
		synchronized (pending) {
			pending.put(view, key);
		}
		if (cached != null) {
			view.setImageDrawable(cached);
			return;
		}
		if (placeholder != null) {
			view.setImageBitmap(placeholder);
		}
		executor.execute(new LoadTask(this, key, view, source, processor));
	}

	/**
	 * Runs on a worker thread: loads, processes, caches, then hands the image to the view.
	 */
	static final class LoadTask implements Runnable {
		final ImageCache cache;
		final String key;
		final ImageView view;
		final BitmapProvider source;
		final BitmapProcessor processor;

		LoadTask(ImageCache cache, String key, ImageView view, BitmapProvider source, BitmapProcessor processor) {
			this.cache = cache;
			this.key = key;
			this.view = view;
			this.source = source;
			this.processor = processor;
		}

		@Override
		public void run() {
			Bitmap bitmap = null;
			try {
				bitmap = source.loadBitmap();
				if (bitmap != null && processor != null) {
					bitmap = processor.process(bitmap);
				}
			} catch (Exception e) {
				Log.w(cache.name, "cannot load " + key + ": " + e);
			} catch (OutOfMemoryError e) {
				Log.w(cache.name, "out of memory loading " + key);
			}
			if (bitmap == null) {
				return;
			}
			final Drawable drawable = new BitmapDrawable(cache.context.getResources(), bitmap);
			cache.putDrawable(key, drawable);
			cache.mainHandler.post(new ShowTask(cache, key, view, drawable));
		}
	}

	static final class ShowTask implements Runnable {
		final ImageCache cache;
		final String key;
		final ImageView view;
		final Drawable drawable;

		ShowTask(ImageCache cache, String key, ImageView view, Drawable drawable) {
			this.cache = cache;
			this.key = key;
			this.view = view;
			this.drawable = drawable;
		}

		@Override
		public void run() {
			synchronized (cache.pending) {
				if (!key.equals(cache.pending.get(view))) {
					return;
				}
				cache.pending.remove(view);
			}
			view.setImageDrawable(drawable);
		}
	}

	/**
	 * An image file, decoded to about the given size (0 for full size).
	 */
	static final class FileSource implements BitmapProvider {
		final String path;
		final int width;
		final int height;

		FileSource(String path, int width, int height) {
			this.path = path;
			this.width = width;
			this.height = height;
		}

		@Override
		public Bitmap loadBitmap() {
			if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
				try {
					InputStream in = new URL(path).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Log.w(TAG, "cannot load " + path + ": " + e);
					return null;
				}
			}
			return path == null ? null : BitmapUtils.decodeFile(path, width, height);
		}
	}
}
