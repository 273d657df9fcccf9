package org.ralvoto.messages.ui;

import org.ralvoto.messages.xmpp.GeoLocator;

/**
 * Finds where the phone is and hands the result to the room screen's handler.
 */
final class EucShareLocationTask implements Runnable {
    final EucMessageActivity activity;

    EucShareLocationTask(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        new ConnectionCheckRunnable(new GeoLocator(this.activity.context), this.activity.mEucMessageHandler).run();
    }
}
