package org.ralvoto.messages.util;

import android.view.View;

/**
 * "Get licence" button of the validation failure dialog.
 */
final class LicenseGetListener implements View.OnClickListener {
	final ConnectionSettings settings;
	final String info;

	LicenseGetListener(ConnectionSettings settings, String info) {
		this.settings = settings;
		this.info = info;
	}

	@Override
	public final void onClick(View v) {
		ConnectionSettings.showActivation(ConnectionSettings.context, info);
	}
}
