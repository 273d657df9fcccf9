/*
 * Decides what a tap on a picture message does, trying its cases in order. A pending image starts
 * a download, edit mode ignores the tap, and burn mode opens the burn viewer. Next come pgp
 * decryption and skipping mms items. Any other tap opens the viewer with the best file path found.
 */
package org.ralvoto.messages.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.activity.ShowBurnPicActivity;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages7.R;

final class BurnPicClickListener implements View.OnClickListener {

	final MessageListItem listItem;
	final MessageItem messageItem;

	BurnPicClickListener(final MessageListItem messageListItem,
			final MessageItem messageItem) {
		this.listItem = messageListItem;
		this.messageItem = messageItem;
	}

	@Override
	public final void onClick(View v) {
		// When hasImage is set the tap starts the download service instead. The network toast is
		// only a warning, and the service is started either way.
		if (this.listItem.getMessageItem().hasImage) {
			if (!RalvotoApi.isNetworkAvailable(this.listItem.getContext())) {
				Toast.makeText(
						this.listItem.getContext(),
						this.listItem
								.getContext()
								.getResources()
								.getString(R.string.em_guide_network_Error),
						Toast.LENGTH_SHORT).show();
			}
			this.listItem.startDownloadService(this.listItem.getContext(), 0);
			return;
		}

		if (this.listItem.editMode) {
			return;
		}
		if (this.listItem.burnEnabled) {
			// The burn branch passes only the stored fingerprint path, with no message id or
			// burn_pic flag.
			MessageListItem.scheduleDefaultUpdate(this.listItem);
			Intent burnPicIntent = new Intent(
					this.listItem.getContext(), ShowBurnPicActivity.class);
			burnPicIntent.putExtra(
					"path",
					MessageStore.getInstance(
							this.listItem.getContext()).getFingerprint(this.messageItem.id));
			this.listItem.getContext().startActivity(
					burnPicIntent);
			return; // skip normal processing
		}

		// if the image is pgp encrypted start decrypting process
		if (this.listItem.pgpEncrypted && (this.listItem.messageItem.isPrivate
				|| this.listItem.isAttachmentReady())) {
			// A true return means decryptIfNeeded handled the tap. A false return falls through to
			// normal opening.
			if (this.listItem.decryptIfNeeded()) {
				return;
			}
		}

		if (this.messageItem.type.equals("mms")) {
			return;
		}

		Intent intent = new Intent(this.listItem.getContext(),
				ShowBurnPicActivity.class);

		// handle encrypted message
		String path = null;
		// Path order: the decrypted file for a secret item if that file exists, otherwise the
		// stored fingerprint path, otherwise the attachment's file path.
		if (this.listItem.messageItem.isSecret
				&& this.listItem.messageItem.decryptFileExists()) {
			path = this.listItem.messageItem.getDecryptFilePath();
		} else {
			path = MessageStore.getInstance(
					this.listItem.getContext()).getFingerprint(this.messageItem.id);
			if (path == null) {
				path = (this.listItem.attachment ==
                        null ? null : this.listItem.attachment.getFilePath());
			}
		}

		// If no path is found, the tap does nothing.
		if (path != null) {
			intent.putExtra("path", path);
			intent.putExtra("mMsgId", this.messageItem.id);
			intent.putExtra("burn_pic", false);
			this.listItem.getContext().startActivity(
					intent);
		}
	}
}
