package org.ralvoto.messages.ui;

import android.view.View;

/**
 * Long press in the room screen's input: offers cut, copy and paste.
 */
final class EucLongClickListener implements View.OnLongClickListener {
    final EucMessageActivity activity;

    EucLongClickListener(EucMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View v) {
        EucMessageActivity.showEditActionPopup(this.activity, v);
        return true;
    }
}
