package org.ralvoto.messages.widget;

import android.view.View;

/**
 * On click, sends an empty message with code 3 to the detail view's mHandler, which acts on it
 * there.
 */
final class MessageClickListener implements View.OnClickListener {
	final FmContactDetailItemView view;

	MessageClickListener(FmContactDetailItemView view) {
		this.view = view;
	}

	@Override
	public final void onClick(View view) {
		this.view.mHandler.sendEmptyMessage(3);
	}
}
