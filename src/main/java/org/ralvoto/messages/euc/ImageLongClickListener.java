package org.ralvoto.messages.euc;

import android.view.View;

/**
 * A long press on a picture copies its file.
 */
class ImageLongClickListener implements View.OnLongClickListener {

    private final EucMessageListItem item;

    ImageLongClickListener(EucMessageListItem item) {
        this.item = item;
    }

    public boolean onLongClick(View v) {
        EucMessageListItem.copyMessageFile(item);
        return true;
    }
}
