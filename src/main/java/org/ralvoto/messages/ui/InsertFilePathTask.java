package org.ralvoto.messages.ui;

import android.net.Uri;

import java.io.File;

/**
 * Attaches a file shared with the app, once the screen is ready.
 */
final class InsertFilePathTask implements Runnable {
    final ComposeMessageActivity activity;
    final String path;

    InsertFilePathTask(final ComposeMessageActivity activity, final String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        if (!this.activity.isFinishing()) {
            this.activity.attachSharedUri(Uri.fromFile(new File(this.path)));
        }
    }
}
