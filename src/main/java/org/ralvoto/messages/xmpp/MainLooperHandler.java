/*
 * Handler bound to whichever looper is passed in; GeoLocator gives it the main looper for its
 * 10-second timeout.
 */
package org.ralvoto.messages.xmpp;

import android.os.Handler;
import android.os.Looper;

final class MainLooperHandler extends Handler {

	MainLooperHandler(Looper looper) {
		super(looper);
	}
}
