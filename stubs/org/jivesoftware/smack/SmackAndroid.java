// Stand-in for Smack's SmackAndroid (smack-android, not in Smack 4.0.7's jars): loads Smack's
// configuration once for the process and is released with the service. The connection names its
// host, so no DNS resolver is needed. Only what RalvotoXMPPService and XmppInitRunnable call.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {

	private static SmackAndroid instance;

	private final Context context;

	private SmackAndroid(Context context) {
		this.context = context;
		SmackConfiguration.getVersion();
	}

	public static synchronized SmackAndroid init(Context context) {
		if (instance == null) {
			instance = new SmackAndroid(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	public synchronized void onDestroy() {
		if (instance == this) {
			instance = null;
		}
	}
}
