package org.ralvoto.messages.util;

import android.view.View;

/**
 * "Get licence" of the validation-failed dialog: opens the activation for the product named in
 * the refusal.
 */
final class LicenseGetListener implements View.OnClickListener {

	final ConnectionSettings settings;
	final String info;

	LicenseGetListener(ConnectionSettings settings, String info) {
		this.settings = settings;
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		ConnectionSettings.showActivation(ConnectionSettings.context, info);
	}
}
