package org.ralvoto.messages.model;

import android.content.Context;
import android.net.Uri;

/**
 * A file part that is neither image, video, audio nor text.
 */
public class AttachmentModel extends MediaInfo {

    public AttachmentModel(Context context, String contentType, String name, Uri uri) {
        super(context, contentType, name, uri);
    }
}
