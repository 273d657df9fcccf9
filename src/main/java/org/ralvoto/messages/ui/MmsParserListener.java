package org.ralvoto.messages.ui;

/**
 * Rebinds the list item when an update arrives for the message it shows.
 */
final class MmsParserListener implements MessageItemListener {
    final MessageListItem item;

    MmsParserListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void onItemUpdated(final MessageItem updated) {
        // The update is ignored when either item is null or the ids differ, which keeps recycled
        // views from showing another message.
        if (updated != null && this.item.messageItem != null && updated.getId() == this.item.messageItem.getId()) {
            this.item.messageItem.clearBodyText();
            MessageListItem.bindMms(this.item, updated);
        }
    }
}
