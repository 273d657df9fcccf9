/*
 * Process-wide entry point for showing account avatars through the application's shared
 * ImageCache. display hands loading to the cache together with AvatarTransform, which rounds
 * bitmaps. displayAvatar instead supplies an AvatarFetcher that resolves the contact string
 * itself. The remaining methods pass straight through to the cache.
 */
package org.ralvoto.messages.acc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import org.ralvoto.image.BitmapProcessor;
import org.ralvoto.image.ImageCache;
import org.ralvoto.messages.MmsApp;

public final class AvatarLoader {
	/**
	 * Created lazily on the first getInstance; later calls ignore their context argument.
	 */
	private static AvatarLoader instance;
	private final BitmapProcessor imageProcessor = new AvatarTransform(this);
	final Context context;
	/**
	 * Connection and socket timeouts in milliseconds, read by AvatarFetcher for each download.
	 */
	int connectTimeout = 30000;
	int socketTimeout = 30000;
	private final ImageCache imageCache;

	private AvatarLoader(Context context) {
		// Only the application context is kept, and it must be an MmsApp for the cast below.
		this.context = context.getApplicationContext();
		this.imageCache = ((MmsApp) this.context.getApplicationContext())
				.getImageCache();
	}

	public static AvatarLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AvatarLoader(context);
		}
		return instance;
	}

	public final void clear() {
		imageCache.clearCache();
	}

	public final Drawable getDrawable(String accIcon) {
		return imageCache.getDrawable(accIcon);
	}

	public final void putDrawable(String key, Drawable drawable) {
		imageCache.putDrawable(key, drawable);
	}

	public final void display(String key, String contact, ImageView imageView,
			Bitmap defaultBitmap) {
		imageCache.loadImage(key, contact, imageView, imageProcessor, defaultBitmap);
	}

	public final void displayAvatar(String contact, ImageView imageView,
			Bitmap defaultBitmap) {
		if (!TextUtils.isEmpty(contact)) {
			// Contacts over 10 characters (Base64 data) are keyed by their hashCode string, while
			// a 5-character id stays its own key. An empty contact loads nothing.
			String key = contact.length() > 10 ? String.valueOf(contact
					.hashCode()) : contact;
			imageCache.loadWithProvider(key, imageView, new AvatarFetcher(this, contact), null,
					defaultBitmap);
		}
	}
}
