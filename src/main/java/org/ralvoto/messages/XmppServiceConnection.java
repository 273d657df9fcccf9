package org.ralvoto.messages;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import org.ralvoto.messages.util.ConnectionSettings;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.IXMPPScriptStub;

final class XmppServiceConnection implements ServiceConnection {
	final MmsApp app;

	XmppServiceConnection(final MmsApp app0) {
		app = app0;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder ibinder) {
		// Stored statically so other app code can reach the service, and cleared again on
		// disconnect.
		MmsApp.xmppScript = IXMPPScriptStub.asInterface(ibinder);
		if (DebugLog.enabled) DebugLog.log("XMPPService", "onServiceConnected...");
		ConnectionSettings.getInstance(app.getApplicationContext());
		// A RemoteException here is ignored, so onXmppConnected still runs.
		if (ConnectionSettings.checkAccess()) try {
			MmsApp.xmppScript.setAutoJoin(true, 65536);
		} catch (RemoteException e) {
			// the service may have died; the connection callback will report it
		}
		app.checkToken();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		MmsApp.xmppScript = null;
	}
}
