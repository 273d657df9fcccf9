package org.ralvoto.messages.activity;

import android.view.View;

final class DeletedDismissListener implements View.OnClickListener {
		
		final DownloadProgressReceiver2 receiver;

		DeletedDismissListener(final DownloadProgressReceiver2 downloadProgressReceiver2) {
			receiver=downloadProgressReceiver2;
		}

		@Override
		public final void onClick(final View v) {
			// Closes the screen after the deleted-file tip.
			receiver.activity.finish();
		}
	}
