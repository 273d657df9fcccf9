package org.ralvoto.messages.euc;

import org.ralvoto.messages.util.MessageUtils2;

/**
 * Shows the name, icon and size of a message's file once they are read.
 */
class FileLoadCallback implements FileInfo.LoadCallback {

    private final EucMessageListItem item;
    private final EucMessageItem message;

    FileLoadCallback(EucMessageListItem item, EucMessageItem message) {
        this.item = item;
        this.message = message;
    }

    public void onFileLoaded(FileInfo info) {
        if (item.getMessageItem() != message || item.fileNameView == null) {
            return;
        }
        String name = info.getName();
        item.fileNameView.setText(name);
        item.fileImageView.setBackgroundResource(message.received ? MessageUtils2.getGrayFileIcon(name)
                : MessageUtils2.getWhiteFileIcon(name));
        item.fileSizeView.setText(android.text.format.Formatter.formatFileSize(item.getContext(), info.getSize()));
    }
}
