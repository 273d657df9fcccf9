package org.ralvoto.messages.util;

import android.app.Dialog;

import mobi.ralvoto.core.callback.LicenseCallback;

/**
 * Receives the licence checker's verdict for the connection settings: a grant or a refusal is
 * passed on to the state listeners, and a refusal also shows the validation-failed dialog unless
 * the check was asked for quietly (setLicensed(true)).
 */
final class MessagesOwner implements LicenseCallback {

	final ConnectionSettings settings;

	/** Dialog opened for the licence, closed by the dialog's listeners. */
	Dialog host;

	MessagesOwner(ConnectionSettings settings) {
		this.settings = settings;
	}

	@Override
	public void onGranted() {
		settings.licensed = true;
		settings.notifyGranted();
	}

	@Override
	public void onDenied(String info) {
		settings.notifyDenied();
		ConnectionSettings.showValidationFailed(settings, info);
	}
}
