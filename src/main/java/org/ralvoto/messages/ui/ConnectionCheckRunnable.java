/*
 * Checks whether network or GPS location is available and reports the outcome to a handler as a
 * message. The locator is released in either case.
 */
package org.ralvoto.messages.ui;

import android.os.Handler;
import android.os.Message;

import org.ralvoto.messages.xmpp.GeoLocator;

final class ConnectionCheckRunnable implements Runnable {

    final GeoLocator connection;
    final Handler handler;

    ConnectionCheckRunnable(GeoLocator conn, Handler h) {
        this.connection = conn;
        this.handler = h;
    }

    public final void run() {
        final Message message = new Message();
        // what 15 carries the location string in obj, while what 17 carries no obj, so the
        // receiver must check what before reading obj.
        if (connection.isNetworkOrGpsEnabled()) {
            message.obj = connection.getLocationString(3);
            message.what = 15;
        } else {
            message.what = 17;
        }
        // Release runs on both branches, before the message is sent.
        connection.release();
        handler.sendMessage(message);
    }
}
