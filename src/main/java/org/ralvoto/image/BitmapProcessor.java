package org.ralvoto.image;

import android.graphics.Bitmap;

/**
 * Changes a loaded bitmap (resize, crop, round...) before it is cached and shown.
 */
public interface BitmapProcessor {
	Bitmap process(Bitmap from);
}
