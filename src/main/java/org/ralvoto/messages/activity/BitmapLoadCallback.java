package org.ralvoto.messages.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import org.ralvoto.image.BitmapProcessor;

/**
 * Scales an image to fit the activity's thumbnail box along its longer side before cropping.
 */
final class BitmapLoadCallback implements BitmapProcessor {

	BitmapLoadCallback(MyLocalImageGroupFilesActivity activity) {
		this.activity = activity;
	}

	@Override
	public Bitmap process(Bitmap src) {
		final int srcWidth = src.getWidth();
		final int srcHeight = src.getHeight();
		int fixWidth, fixHeight;

		// For example, a 200x100 source with imageWidth 70 gives 70x35; square sources take the
		// height branch.
		if (srcWidth > srcHeight) {
			float scale = (float) activity.imageWidth / srcWidth;
			fixWidth = activity.imageWidth;
			fixHeight = (int) (scale * srcHeight);
		} else {
			fixWidth = (int) (srcWidth * ((float) activity.imageHeight / srcHeight));
			fixHeight = activity.imageHeight;
		}

		Bitmap result = ThumbnailUtils.extractThumbnail(src, fixWidth,
				fixHeight);
		// The source is recycled only when a new bitmap was returned, since recycling the returned
		// bitmap would break it.
		if (src != result)
			src.recycle();
		return result;
	}

	final MyLocalImageGroupFilesActivity activity;
};
