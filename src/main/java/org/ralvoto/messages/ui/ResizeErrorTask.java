/*
 * Reports a failure to add media: the error code picks either a short toast or a titled error
 * dialog shown through RecipientValidator, with the media type's name filled into the text.
 */
package org.ralvoto.messages.ui;

import android.content.res.Resources;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class ResizeErrorTask implements Runnable {
    ResizeErrorTask(ComposeMessageActivity activity, int mediaId, int errorCode) {
        super();
        this.cMA = activity;
        this.mediaId = mediaId;
        this.errorCode = errorCode;
    }

    public final void run() {
        Resources resources = this.cMA.getResources();
        // mediaId is a string resource id whose text names the media kind used in the messages
        // below.
        String type = resources.getString(this.mediaId);
        String title = "";
        String content = "";
        switch(this.errorCode) {
            // -4 uses fixed resize messages; -3 and -2 insert the type text, so for a type T, -3
            // gives the unsupported-format title naming T.
            case -4: {
                title = resources.getString(R.string.em_failed_to_resize_image);
                content = resources.getString(R.string.em_resize_image_error_information);
                break;
            }
            case -3: {
                title = resources.getString(R.string.em_unsupported_media_format, type);
                content = resources.getString(R.string.em_select_different_media, type);
                break;
            }
            case -2: {
                title = resources.getString(R.string.em_exceed_message_size_limitation, type);
                content = resources.getString(R.string.em_failed_to_add_media, type);
                break;
            }
            case -1: {
                // -1 only shows a short toast and returns, skipping the dialog.
                Toast.makeText(this.cMA, resources.
                        getString(R.string.em_failed_to_add_media, type), Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                // Any other code is rejected with an IllegalArgumentException.
                throw new IllegalArgumentException(("unknown error " + this.errorCode));
            }
        }

        RecipientValidator.showErrorDialog(this.cMA, title, content);
    }

    final ComposeMessageActivity cMA;
    final int errorCode;
    final int mediaId;
}
