package org.ralvoto.messages.ui;

import android.view.View;

/**
 * Long presses are ignored, and returning false lets the view apply its default handling.
 */
final class ImageLongClickListener implements View.OnLongClickListener {

	final MessageListItem listItem;

	ImageLongClickListener(final MessageListItem messageListItem) {
		this.listItem = messageListItem;
	}

	@Override
	public final boolean onLongClick(final View v) {
		// do nothing
		return false;
	}
}
