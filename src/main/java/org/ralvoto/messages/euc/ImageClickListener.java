package org.ralvoto.messages.euc;

import java.io.File;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the picture of an image message in a viewer.
 */
class ImageClickListener implements View.OnClickListener {

    private final EucMessageListItem item;

    ImageClickListener(EucMessageListItem item) {
        this.item = item;
    }

    public void onClick(View v) {
        FileInfo info = item.fileInfo;
        if (info == null || info.getPath() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(info.getPath())),
                info.getMimeType() != null ? info.getMimeType() : "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            item.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("EucMessageListItem", "no viewer for " + info.getPath());
        }
    }
}
