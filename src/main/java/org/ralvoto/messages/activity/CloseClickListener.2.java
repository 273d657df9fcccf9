package org.ralvoto.messages.activity;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

		 final ShowBurnPicActivity activity;

		CloseClickListener(final ShowBurnPicActivity showBurnPicActivity) {
			activity = showBurnPicActivity;
		}

		@Override
		public final void onClick(final View v) {
			// Closes the screen without touching the download.
			activity.finish();
		}
	}
