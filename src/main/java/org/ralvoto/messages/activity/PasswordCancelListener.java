package org.ralvoto.messages.activity;

import android.view.View;

/**
 * Cancel of the burn-picture password dialog: closes the screen.
 */
final class PasswordCancelListener implements View.OnClickListener {

		 final ShowBurnPicActivity activity;

		PasswordCancelListener(final ShowBurnPicActivity showBurnPicActivity) {
			activity = showBurnPicActivity;
		}

		@Override
		public final void onClick(final View v) {
			// Closes the screen without touching the download.
			activity.finish();
		}
	}
