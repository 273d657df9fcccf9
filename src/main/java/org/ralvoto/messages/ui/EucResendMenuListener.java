package org.ralvoto.messages.ui;

import android.content.DialogInterface;

import org.ralvoto.messages.euc.EucMessageItem;
import org.ralvoto.messages.provider.EucMessageContract;

/**
 * Menu of a room message that could not be sent: resend it (entry 0) or delete it (entry 1). A
 * resent text goes out as a new message and the failed one is removed.
 */
final class EucResendMenuListener implements DialogInterface.OnClickListener {
    final EucMessageActivity activity;
    final EucMessageItem item;

    EucResendMenuListener(EucMessageActivity activity, EucMessageItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // Only text (content type 0) can be sent again from its body.
                if (this.item.contentType == 0 && this.item.body != null) {
                    EucMessageActivity.dispatchTextMessage(this.activity, this.item.body);
                    delete();
                }
                break;
            case 1:
                delete();
                break;
            default:
                break;
        }
    }

    private void delete() {
        this.activity.getContentResolver().delete(EucMessageContract.CONTENT_URI, "_id = ?",
                new String[]{String.valueOf(this.item.id)});
    }
}
