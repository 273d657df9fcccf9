package org.ralvoto.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public final class BitmapUtils {

	private static final String TAG = "BitmapUtils";

	private BitmapUtils() {
	}

	/**
	 * Decodes a drawable resource, or returns null when it cannot (missing or out of memory).
	 */
	public static Bitmap decodeResource(Resources resources, int id) {
		try {
			return BitmapFactory.decodeResource(resources, id);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory decoding resource " + id);
			return null;
		} catch (Resources.NotFoundException e) {
			Log.w(TAG, "no resource " + id);
			return null;
		}
	}

	/**
	 * Decodes the first length bytes of an encoded image, or returns null.
	 */
	public static Bitmap decode(byte[] data, int length) {
		if (data == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeByteArray(data, 0, length);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory decoding " + length + " bytes");
			return null;
		}
	}

	/**
	 * Decodes an image file scaled down (by powers of two) to about width x height; 0 keeps the
	 * full size.
	 */
	public static Bitmap decodeFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "out of memory decoding " + path);
			return null;
		}
	}
}
