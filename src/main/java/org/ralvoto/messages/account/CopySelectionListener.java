package org.ralvoto.messages.account;

import android.content.Context;
import android.view.View;

/**
 * Copies the selected part of the message input to the clipboard and closes the selection popup.
 */
final class CopySelectionListener implements View.OnClickListener {

		@Override
		public final void onClick(View v) {
			// get the selected text form message input box
			int selectionStart = activity.messageInput.getSelectionStart();
			int selectionEnd = activity.messageInput.getSelectionEnd();

			int tmp;
			// The selection can be reversed when dragged backwards; swapping keeps substring's
			// start no greater than its end.
			if (selectionStart > selectionEnd) {
				tmp = selectionEnd;
				selectionEnd = selectionStart;
				selectionStart = tmp;
			}

			String text = "";
			// On any substring failure the empty string is copied instead.
			try {
				text = activity.messageInput.getEditableText().toString()
						.substring(selectionStart, selectionEnd);
			} catch (Exception e) {

			}

			// copy the text to the clip board
			if (android.os.Build.VERSION.SDK_INT > 10) {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData
						.newPlainText(null, text);
				clipboard.setPrimaryClip(clip);
			} else {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			}

			// cancel the input box
			activity.messageInput.setOnTouchListener(null);

			// The input state is reset only when a popup was actually showing.
			if (activity.popupWindow != null) {
				activity.popupWindow.dismiss();
				activity.resetInputState();
			}
		}

		CopySelectionListener(AccActivity a) {
			this.activity = a;
		}

		final AccActivity activity;
	}
