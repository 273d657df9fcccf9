/*
 * Runnable that hands its Uri to the activity's attachSharedUri, the same call
 * ComposeMessageHandler makes for what 0.
 */
package org.ralvoto.messages.ui;

import android.net.Uri;

final class DeleteUriTask implements Runnable {
    DeleteUriTask(ComposeMessageActivity activity, Uri uri) {
        super();
        this.cMA = activity;
        this.uri = uri;
    }

    public final void run() {
        this.cMA.attachSharedUri(this.uri);
    }

    final ComposeMessageActivity cMA;
    final Uri uri;
}
