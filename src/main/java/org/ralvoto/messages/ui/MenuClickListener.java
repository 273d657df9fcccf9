package org.ralvoto.messages.ui;

import android.content.DialogInterface;

/**
 * Menu of the list in edit mode: its action (position 0, the menu has no header) deletes the
 * checked messages.
 */
final class MenuClickListener implements DialogInterface.OnClickListener {
    final ComposeMessageActivity activity;

    MenuClickListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            this.activity.deleteMessageItem();
        }
    }
}
