package org.ralvoto.messages.account;

import android.view.View;

/**
 * Carries the target view and icon key from a worker thread to the handler.
 */
final class AccInfoPayload {
    AccInfoPayload(AccPersonalActivity activity) {
        this.activity = activity;
    }

    final AccPersonalActivity activity;
    String iconUrl;
    View view;
}
