package org.ralvoto.messages.euc;

/**
 * Shows the picture of an image message once its file is known, unless a thumbnail is already
 * shown.
 */
class ImageFileCallback implements FileInfo.LoadCallback {

    private final EucMessageListItem item;
    private final EucMessageItem message;

    ImageFileCallback(EucMessageListItem item, EucMessageItem message) {
        this.item = item;
        this.message = message;
    }

    public void onFileLoaded(FileInfo info) {
        if (item.getMessageItem() == message && info.getPath() != null) {
            new ThumbnailLoadTask(item, message, info.getPath()).execute();
        }
    }
}
