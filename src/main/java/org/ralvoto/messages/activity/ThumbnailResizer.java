/*
 * Scales a bitmap to the activity's target size while keeping its aspect ratio, and recycles the
 * source when a new bitmap was produced.
 */
package org.ralvoto.messages.activity;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import org.ralvoto.image.BitmapProcessor;

/**
 * 设置缩略图的宽度和高度
 * 
 */
final class ThumbnailResizer implements BitmapProcessor {
	final ShowLocalImageFlieActivity activity;
	
	ThumbnailResizer(ShowLocalImageFlieActivity activity) {
		this.activity = activity;
	}

	@Override
	public Bitmap process(Bitmap from) {
		int w = from.getWidth();
		int h = from.getHeight();
		int nw;
		int nh;
		// Landscape fits the width: a 400x200 source with bitmapWidth 100 gives ratio 0.25 and
		// 100x50. Square and portrait sources fit the height instead.
		if (w > h) {
			float ratio = (float) activity.bitmapWidth
					/ (float) w;
			nw = activity.bitmapWidth;
			nh = (int) (ratio * h);
		} else {
			float ratio = (float) activity.bitmapHeight
					/ (float) h;
			nw = (int) (ratio * w);
			nh = activity.bitmapHeight;
		}

		Bitmap resizedBmp = ThumbnailUtils.extractThumbnail(from, nw, nh);
		if (from != resizedBmp) {
			from.recycle();
		}

		return resizedBmp;
	}

}
