/*
 * Prepares a vCard import by storing on MePageActivity a new import thread for the first given URI
 * and a new import listener.
 */
package org.ralvoto.messages.activity;

import android.net.Uri;

import org.ralvoto.messages.vacard.VCardImportListener;

final class VCardImportRunnable implements Runnable {
    final MePageActivity activity;
    final Uri uris[];

    VCardImportRunnable(MePageActivity mePageActivity, Uri auri[]) {
        activity = mePageActivity;
        uris = auri;
    }

    @Override
    public final void run() {
        // Only uris[0] is used, so the array must hold at least one URI; the thread is started
        // later by VCardServiceConnection.
        activity.importThread = new VCardImportThread(activity, uris[0]);
        activity.importListener = new VCardImportListener(activity);
    }
}
