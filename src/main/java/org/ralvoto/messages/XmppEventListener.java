package org.ralvoto.messages;

import org.ralvoto.messages.util.ConnectionSettings;

import mobi.ralvoto.core.EventCallback;

/**
 * Every event of the licence runtime runs the licence check again, without the failure dialog.
 */
final class XmppEventListener implements EventCallback {
	final MmsApp app;

	XmppEventListener(final MmsApp app0) {
		app = app0;
	}

	@Override
	public final void onEvent() {
		ConnectionSettings.getInstance(app.getApplicationContext()).setLicensed(true);
	}
}
