/*
 * Shows a loaded thumbnail on a list row only if the row still shows the message whose id was
 * captured at construction or by the last updateMsgId. Video results go to setVideoThumbnail and
 * all others go to setImage.
 */
package org.ralvoto.messages.ui;

import org.ralvoto.messages.util.LoadCallback;
import org.ralvoto.messages.util.ThumbnailResult;

final class ThumbnailCallback implements LoadCallback {

	private final MessageListItem listItem;
	private long messageId;

	public ThumbnailCallback(MessageListItem listItem) {

		this.listItem = listItem;
		this.messageId = listItem.getMessageItem().getId();
	}

	@Override
	public final void onResult(Object result, Throwable exception) {

		ThumbnailResult thumbnailResult = (ThumbnailResult) result;
		MessageItem display = this.listItem.messageItem;

		// A row that was cleared, or rebound to another id, drops the result.
		if (display == null || display.getId() != messageId) {
			return;
		}

		if (thumbnailResult.isVideo) {
			this.listItem.setVideoThumbnail(null, thumbnailResult.drawable);
		} else {
			this.listItem.setImage(null, thumbnailResult.drawable);
		}
	}

	/**
	 * Call this when the row is rebound so that results for its new message are accepted.
	 */
	public final void updateMsgId(final MessageListItem messageListItem) {
		messageId = messageListItem.getMessageItem().getId();
	}
}
