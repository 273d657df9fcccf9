package org.ralvoto.messages.ui;

import android.view.View;

/**
 * Long press in the message editor: offers cut, copy and paste.
 */
final class EditorLongClickListener implements View.OnLongClickListener {
    final ComposeMessageActivity activity;

    EditorLongClickListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.activity.showEditPopup(v);
        return true;
    }
}
