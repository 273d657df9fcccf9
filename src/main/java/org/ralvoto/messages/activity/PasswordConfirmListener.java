package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

	final class PasswordConfirmListener implements View.OnClickListener {
		final ShowBurnPicActivity activity;
		final EditText editText;
		

		PasswordConfirmListener(final ShowBurnPicActivity showBurnPicActivity, final EditText edit) {
			activity = showBurnPicActivity;
			editText = edit;
		}

		@Override
		public final void onClick(final View v) {
			// The password is trimmed and stored on the message before the download starts,
			// because the service reads it.
			String dest = editText.getText().toString().trim();
			activity.cloudMessage.accessPasswd = dest;
			activity.startDownloadService();
		}
	}
