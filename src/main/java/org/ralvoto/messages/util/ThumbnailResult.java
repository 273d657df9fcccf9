package org.ralvoto.messages.util;

import android.graphics.Bitmap;

/**
 * A loaded thumbnail of a message attachment, and whether it belongs to a video.
 */
public final class ThumbnailResult {
	public final Bitmap drawable;
	public final boolean isVideo;

	public ThumbnailResult(Bitmap drawable, boolean isVideo) {
		this.drawable = drawable;
		this.isVideo = isVideo;
	}
}
