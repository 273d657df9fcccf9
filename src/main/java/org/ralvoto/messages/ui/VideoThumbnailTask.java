package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

/**
 * Builds a video thumbnail in the background and caches it under the video uri string; it is shown
 * only if the row still shows the message it was started for.
 */
final class VideoThumbnailTask extends AsyncTask {

	final MessageListItem listItem;
	private final Context context;
	private final MessageItem messageItem;

	/**
	 * Load all data in background thread (a separate thread than the UI
	 * thread)
	 */
	@Override
	protected final Object doInBackground(Object[] objects) {

		// The first parameter must be a Uri array holding at least one uri; only uris[0] is used.
		Uri[] uris = (Uri[]) objects;
		final Bitmap bitmap = VideoAttachmentView
				.createVideoThumbnail(this.context, uris[0]);
		// The result is wrapped even when the thumbnail bitmap is null.
		BitmapDrawable drawable = new BitmapDrawable(
				this.context.getResources(), bitmap);

		this.listItem.addItemDrawableToCache(uris[0].toString(),
				drawable);

		return drawable;
	}

	/**
	 * After completing background task (update UI thread)
	 */
	@Override
	protected final void onPostExecute(final Object result) {

		Drawable drawable = (Drawable) result;
		// A reused row whose message has changed or was cleared drops the thumbnail. The item
		// itself is compared, as a text and a multimedia message can have the same id.
		if (this.listItem.messageItem != this.messageItem) {
			return;
		}
		this.listItem.setVideo(null, drawable);
	}

	public VideoThumbnailTask(MessageListItem messageListItem,
			Context context) {
		super();
		this.listItem = messageListItem;
		this.context = context;
		this.messageItem = messageListItem.getMessageItem();
	}
}
