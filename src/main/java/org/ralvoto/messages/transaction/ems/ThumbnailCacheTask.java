package org.ralvoto.messages.transaction.ems;

import org.ralvoto.messages.util.MessageUtils;

/**
 * Cache the thumbnail to db.
 */
final class ThumbnailCacheTask implements Runnable {
    // The EmsFileSender instance.
    final EmsFileSender worker;

    // The path of file.
    final String filePath;

    // The ID of the message.
    final int messageId;

    /**
     * Holds a strong reference to the sender until the task runs.
     */
    ThumbnailCacheTask(EmsFileSender worker, String filePath, int messageId) {
        this.worker = worker;
        this.filePath = filePath;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        // When decoding gives null, no update is made and the row keeps its previous file data.
        byte[] bytes = MessageUtils.decodeScaledBytes(filePath);
        if (bytes != null) worker.dbHelper.updateFileData(messageId, bytes);
    }
}
