package org.ralvoto.messages;

import org.ralvoto.messages.util.ConnectionSettings;

import mobi.ralvoto.common.EventCallback;

/**
 * Every event turns auto-connect on.
 */
final class XmppEventListener implements EventCallback {
	final MmsApp app;

	XmppEventListener(final MmsApp app0) {
		app = app0;
	}

	@Override
	public final void onEvent() {
		ConnectionSettings.getInstance(app.getApplicationContext()).setAutoConnect(true);
	}
}
