package org.ralvoto.messages.activity;

import android.os.Handler;

/**
 * Handler of the About screen; its messages are handled by the given callback.
 */
final class AboutHandler extends Handler {
    final AboutActivity activity;

    AboutHandler(AboutActivity activity, Handler.Callback callback) {
        super(callback);
        this.activity = activity;
    }
}
