package org.ralvoto.image;

import android.graphics.Bitmap;

/**
 * Gives the bitmap of one image from wherever it lives (network, media store...); runs off
 * the main thread and returns null when there is none.
 */
public interface BitmapProvider {
	Bitmap loadBitmap();
}
