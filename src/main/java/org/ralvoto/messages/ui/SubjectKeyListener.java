package org.ralvoto.messages.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * A delete key pressed on an empty input clears the working message text and consumes the event.
 */
final class SubjectKeyListener implements View.OnKeyListener {

    final ComposeMessageActivity activity;

    SubjectKeyListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final boolean onKey(final View view, final int n, final KeyEvent keyEvent) {
        boolean processed = false;
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                && n == KeyEvent.KEYCODE_DEL
                && activity.messageEditor.length() == 0) {
            activity.mWorkingMessage.setText((CharSequence) null, true);
            processed = true;
        }
        return processed;
    }
}
