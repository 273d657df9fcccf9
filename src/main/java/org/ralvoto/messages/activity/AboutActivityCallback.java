package org.ralvoto.messages.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Only message code 1 is handled; arg1 carries the text resource to toast.
 */
final class AboutActivityCallback implements Handler.Callback {
    final AboutActivity activity;

    AboutActivityCallback(final AboutActivity aboutActivity) {
        this.activity = aboutActivity;
    }

    @Override
    public final boolean handleMessage(final Message msg) {
        switch (msg.what) {
        case 1:
            AboutActivity.showToast(this.activity, msg.arg1);
            break;
        }
        // Returning false lets the Handler's own handleMessage still run after this callback.
        return false;
    }
}
