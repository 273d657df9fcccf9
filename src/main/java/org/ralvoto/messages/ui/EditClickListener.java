package org.ralvoto.messages.ui;

import android.os.Message;
import android.view.View;

/**
 * Click handler that toggles the checked state of the item's message while the edit image is
 * visible.
 */
final class EditClickListener implements View.OnClickListener {
    final MessageListItem item;

    EditClickListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(View widget) {
        // An id that is missing from checkedStates counts as unchecked, so the first click checks
        // it.
        boolean checked = false;
        // When checkedStates is null, nothing happens at all.
        if (MessageListAdapter.checkedStates != null) {
            if (MessageListAdapter.checkedStates.get(this.item.messageItem.id) == null) {
                checked = false;
            }
            else {
                checked = MessageListAdapter.checkedStates.get(this.item.messageItem.id).booleanValue();
            }
            if (this.item.editImage.isShown()) {
                if (checked) {
                    checked = false;
                }
                else {
                    checked = true;
                }
                this.item.setChecked(checked);
                // Message 4 with obj -1L tells the handler that the selection changed, and it is
                // sent only after setChecked has run.
                final Message mark = Message.obtain(this.item.handler, 4);
                mark.obj = -1L;
                mark.sendToTarget();
            }
        }
    }
}
