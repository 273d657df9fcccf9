package org.ralvoto.messages.util;

import mobi.ralvoto.core.callback.LicenseCallback;

/**
 * Hands the licence checker's verdict to its ConnectionSettings: a denial also shows the
 * validation failure dialog, which ConnectionSettings holds back while its licensed flag is set.
 */
final class MessagesOwner implements LicenseCallback {
	final ConnectionSettings settings;

	MessagesOwner(ConnectionSettings settings) {
		this.settings = settings;
	}

	@Override
	public final void onGranted() {
		settings.notifyGranted();
	}

	@Override
	public final void onDenied(String info) {
		settings.notifyDenied();
		ConnectionSettings.showValidationFailed(settings, info);
	}
}
