package org.ralvoto.messages.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

/**
 * Video attachments shown in the message list.
 */
final class VideoAttachmentView {
    private static final String TAG = "VideoAttachmentView";

    private VideoAttachmentView() {
    }

    /** A frame of the video as its thumbnail, or null when it cannot be read. */
    static Bitmap createVideoThumbnail(Context context, Uri uri) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            bitmap = retriever.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            Log.e(TAG, "createVideoThumbnail: " + uri, e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return bitmap;
    }
}
