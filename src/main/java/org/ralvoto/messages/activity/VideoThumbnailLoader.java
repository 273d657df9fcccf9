package org.ralvoto.messages.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import org.ralvoto.image.BitmapProvider;

/**
 * Produces a video thumbnail on demand for the image loader. It asks MediaStore for the mini
 * thumbnail of the media id and, when both target sizes are set, crops and scales it to exactly
 * width by height.
 */
final class VideoThumbnailLoader implements BitmapProvider {
	final ShowLocalImageFlieActivity activity;
	private final Context context;
	private final long videoId;
	private final int width;
	private final int height;

	public VideoThumbnailLoader(ShowLocalImageFlieActivity activity,
			Context context, long videoId, int width, int height) {
		this.activity = activity;
		this.context = context;
		this.videoId = videoId;
		this.width = width;
		this.height = height;
	}

	@Override
	public Bitmap loadBitmap() {
		ContentResolver cr = context.getContentResolver();
		Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId,
				MediaStore.Video.Thumbnails.MINI_KIND, null);
		// A zero width or height returns the mini thumbnail unscaled.
		if (width != 0 && height != 0) {
			bm = ThumbnailUtils.extractThumbnail(bm, width, height);
		}

		return bm;
	}

}
