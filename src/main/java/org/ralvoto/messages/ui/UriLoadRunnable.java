/*
 * Puts off attaching a shared URI to the compose activity until the runnable runs, for example
 * when it is posted to a handler or the UI thread.
 */
package org.ralvoto.messages.ui;

import android.net.Uri;

final class UriLoadRunnable implements Runnable {

    final ComposeMessageActivity activity;
    final Uri uri;

    UriLoadRunnable(final ComposeMessageActivity activity, final Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public final void run() {
        activity.attachSharedUri(uri);
    }
}
