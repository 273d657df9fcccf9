/*
 * Connects MePageActivity to VCardService. On connection it keeps the service from the binder and
 * starts the activity's import thread. importVCards then passes a list to that service together
 * with the activity's import listener.
 */
package org.ralvoto.messages.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import org.ralvoto.messages.vacard.VCardService;
import org.ralvoto.messages.vacard.VCardServiceBinder;

final class VCardServiceConnection implements ServiceConnection {
    private VCardService service;
    final MePageActivity activity;

    private VCardServiceConnection(MePageActivity mePageActivity) {
        activity = mePageActivity;
    }

    VCardServiceConnection(MePageActivity mePageActivity, byte byte0) {
        this(mePageActivity);
    }

    public final void importVCards(List list) {
        // This works only after onServiceConnected has stored the service; importListener is set
        // by VCardImportRunnable.
        service.startImport(list, activity.importListener);
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        service = ((VCardServiceBinder) ibinder).getService();
        // importThread must already be set, as VCardImportRunnable does, before the binding
        // completes.
        activity.importThread.start();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Disconnection is only logged; the service field keeps its last value.
        Log.i("VCardImport", "Disconnected from VCardService");
    }
}
