/*
 * Tapping download relabels the row as downloading. It then asks TransactionService to fetch the
 * MMS by its content uri, with type 1.
 */
package org.ralvoto.messages.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.view.View;

import org.ralvoto.messages.transaction.TransactionService;
import org.ralvoto.messages7.R;

final class DownloadClickListener implements View.OnClickListener {

	final MessageListItem listItem;
	final MessageItem messageItem;

	DownloadClickListener(final MessageListItem messageListItem,
			final MessageItem messageItem) {
		this.listItem = messageListItem;
		this.messageItem = messageItem;
	}

	@Override
	public final void onClick(final View v) {
		this.listItem.downloadingLabel.setText(R.string.em_downloading);
		this.listItem.downloadingLabel.setTextColor(this.listItem.getContext()
				.getResources().getColor(R.color.mms_text_downloading));
		Intent intent = new Intent(this.listItem.getContext(),
				TransactionService.class);
		intent.putExtra("uri", "content://mms/"
				+ ContentUris.parseId(this.messageItem.uri));
		intent.putExtra("type", 1);
		this.listItem.getContext().startService(intent);

	}
}
