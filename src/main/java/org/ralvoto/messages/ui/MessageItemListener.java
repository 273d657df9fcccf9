package org.ralvoto.messages.ui;

/**
 * Told when a message item changed after it was bound, e.g. once the slideshow of an MMS loaded.
 */
public interface MessageItemListener {
    void onItemUpdated(MessageItem item);
}
