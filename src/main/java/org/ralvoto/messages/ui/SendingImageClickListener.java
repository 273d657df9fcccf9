package org.ralvoto.messages.ui;

import android.view.View;

/**
 * Click handler that runs RecipientValidator on the message's mmsParser unless the item is in edit
 * mode.
 */
final class SendingImageClickListener implements View.OnClickListener {
    final MessageListItem item;
    final MessageItem message;

    SendingImageClickListener(final MessageListItem item, final MessageItem message) {
        this.item = item;
        this.message = message;
    }

    @Override
    public final void onClick(View widget) {
        if (!this.item.editMode) {
            RecipientValidator.validate(this.item.getContext(), null, this.message.mmsParser);
        }
        // The popup is dismissed only when it is showing, and the field is left set.
        if (this.item.popupMenu != null && this.item.popupMenu.isShowing()) {
            this.item.popupMenu.dismiss();
        }
    }
}
