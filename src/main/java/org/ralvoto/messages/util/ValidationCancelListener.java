package org.ralvoto.messages.util;

import android.view.View;

import org.ralvoto.messages.MmsApp;

/**
 * "Cancel" of the validation-failed dialog: the app is not licensed, so its screens close.
 */
final class ValidationCancelListener implements View.OnClickListener {

	final ConnectionSettings settings;

	ValidationCancelListener(ConnectionSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onClick(View v) {
		if (MmsApp.getInstance() != null) {
			MmsApp.getInstance().finishActivities();
		}
	}
}
