/*
 * Removes one jid's roster entry through the remote IXMPPScript service on a background thread,
 * then sends message 5 to ContactDetailActivity's handler; ContactDetailHandler answers that by
 * finishing the activity.
 */
package org.ralvoto.messages.activity;

import android.os.RemoteException;
import android.util.Log;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.IXMPPScript;

final class CancelRosterThread extends Thread {
    final ContactDetailActivity activity;
    final IXMPPScript service;
    final String jid;

    CancelRosterThread(final ContactDetailActivity contactDetailActivity, final IXMPPScript mConnService, final String jid) {
        this.activity = contactDetailActivity;
        this.service = mConnService;
        this.jid = jid;
    }

    @Override
    public final void run() {
        super.run();
        try {
            // The removeRosterEntry result is only logged; nothing is decided on it.
            final boolean result = this.service.removeRosterEntry(this.jid);
            if (DebugLog.enabled) {
                Log.i("rowe", " cancelAddRoster result  " + result);
            }
            this.activity.handler.sendEmptyMessage(5);
        } catch (final RemoteException e) {
            e.printStackTrace();
            // Message 5 goes out on success and on RemoteException alike, so the activity closes
            // whether or not the removal went through.
            this.activity.handler.sendEmptyMessage(5);
        }
    }
}
