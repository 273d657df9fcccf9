package org.ralvoto.messages.ui;

import android.os.Message;
import android.view.View;

/**
 * Click handler that sends the message id to the item handler, using the stored position as the
 * message code.
 */
final class ResendClickListener implements View.OnClickListener {
    final MessageListItem item;
    final int position;
    final MessageItem message;

    ResendClickListener(final MessageListItem item, final int position, final MessageItem message) {
        this.item = item;
        this.position = position;
        this.message = message;
    }

    @Override
    public final void onClick(View widget) {
        if (this.item.handler != null) {
            // The what value is the position, not a fixed code, and nothing is sent when the
            // handler is null.
            final Message send = Message.obtain(this.item.handler, this.position);
            send.obj = this.message.id;
            send.sendToTarget();
        }
    }
}
