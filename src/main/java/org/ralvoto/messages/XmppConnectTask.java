package org.ralvoto.messages;

import android.os.RemoteException;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.IXMPPScript;

/**
 * Started with the app: waits for the XMPP service to be bound (up to 20 s) and connects it
 * when e-messages are on.
 */
final class XmppConnectTask implements Runnable {
    private static final int WAIT_STEPS = 40;
    private static final long WAIT_STEP = 500L;

    final MmsApp app;

    XmppConnectTask(MmsApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        if (!MessageUtils2.isEmessageEnabled(app.getApplicationContext())) {
            return;
        }
        IXMPPScript script = MmsApp.getXmppScript();
        for (int i = 0; script == null && i < WAIT_STEPS; i++) {
            try {
                Thread.sleep(WAIT_STEP);
            } catch (InterruptedException e) {
                return;
            }
            script = MmsApp.getXmppScript();
        }
        if (script == null) {
            if (DebugLog.enabled) DebugLog.log("MmsApp", "xmpp service not bound, no connect");
            return;
        }
        try {
            // connect() tears the connection down and reconnects, so a login the bind started
            // (checkToken, right after the script is set) is waited for first; an app instance no
            // longer running leaves it alone
            Thread.sleep(WAIT_STEP);
            Thread login = app.tokenThread;
            if (login != null) {
                login.join();
            }
            if (MmsApp.getInstance() == app && !script.isConnected()) {
                script.connect();
            }
        } catch (RemoteException e) {
            DebugLog.error("MmsApp", "xmpp connect failed: " + e);
        } catch (InterruptedException e) {
            return;
        }
    }
}
