package org.ralvoto.messages.ui;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import org.ralvoto.messages.util.MessageUtils;

/**
 * Loads the drawable for an SMS attachment off the UI thread, caches it by message id, then shows
 * it on the UI thread if the row still shows that message.
 */
final class ImageLoadTask extends AsyncTask {

	final MessageListItem listItem;
	private final MessageItem messageItem;

	@Override
	protected final Object doInBackground(final Object[] params) {
		Drawable drawable = MessageUtils
				.loadFileDrawableBySms(this.listItem.context,
						this.messageItem.id);
		// The cache is filled from the background thread before onPostExecute runs.
		this.listItem
				.addItemDrawableToCache(this.messageItem.id, drawable);
		return drawable;
	}

	@Override
	protected final void onPostExecute(final Object result) {
		Drawable drawable = (Drawable) result;
		// A reused row whose message has changed or was cleared drops the picture. The item itself
		// is compared, as a text and a multimedia message can have the same id.
		if (this.listItem.messageItem != this.messageItem) {
			return;
		}
		this.listItem.setImage(null, drawable);
	}

	public ImageLoadTask(MessageListItem listItem, final MessageItem messageItem) {
		super();
		this.listItem = listItem;
		this.messageItem = messageItem;
	}
}
