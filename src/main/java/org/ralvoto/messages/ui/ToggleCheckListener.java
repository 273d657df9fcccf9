/*
 * Saves a show-dialog setting from a checkbox, with the value inverted.
 */
package org.ralvoto.messages.ui;

import android.widget.CompoundButton;

import org.ralvoto.messages.util.MessageUtils2;

final class ToggleCheckListener implements
        CompoundButton.OnCheckedChangeListener {

    final ComposeMessageActivity activity;

    ToggleCheckListener(final ComposeMessageActivity activity) {
        this.activity = activity;
    }

    public final void onCheckedChanged(final CompoundButton compoundButton,
            final boolean b) {
        // Checking the box saves false, so the dialog stops showing. Unchecking it saves true.
        MessageUtils2.setShowDialog(this.activity, !b);
    }
}
