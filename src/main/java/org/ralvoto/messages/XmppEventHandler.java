package org.ralvoto.messages;

import org.ralvoto.messages.util.StateListener;

/**
 * Passes show and hide state changes on to MmsApp's static handlers.
 */
final class XmppEventHandler implements StateListener {
	final MmsApp app;

	XmppEventHandler(final MmsApp app0) {
		app = app0;
	}

	@Override
	public final void onShow() {
		MmsApp.setStateFlagOn(app);
	}

	@Override
	public final void onHide() {
		MmsApp.setStateFlagOff(app);
	}
}
