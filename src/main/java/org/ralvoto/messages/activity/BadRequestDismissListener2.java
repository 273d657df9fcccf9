package org.ralvoto.messages.activity;

import android.view.View;

final class BadRequestDismissListener2 implements View.OnClickListener {
		
		final DownloadProgressReceiver2 receiver;

		BadRequestDismissListener2(final DownloadProgressReceiver2 downloadProgressReceiver2) {
			receiver=downloadProgressReceiver2;
		}

		@Override
		public final void onClick(final View arg0) {
			// Closes the screen once the bad-request tip is dismissed.
			receiver.activity.finish();
		}
	}
