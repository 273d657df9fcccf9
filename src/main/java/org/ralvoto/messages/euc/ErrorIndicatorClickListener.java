package org.ralvoto.messages.euc;

import org.ralvoto.messages.ui.EucMessageActivity;

import android.content.Context;
import android.view.View;

/**
 * A tap on the failure mark of a message offers to send it again.
 */
class ErrorIndicatorClickListener implements View.OnClickListener {

    private final EucMessageListItem item;
    private final EucMessageItem message;

    ErrorIndicatorClickListener(EucMessageListItem item, EucMessageItem message) {
        this.item = item;
        this.message = message;
    }

    public void onClick(View v) {
        Context context = item.getContext();
        if (context instanceof EucMessageActivity) {
            ((EucMessageActivity) context).showReSendDialog(message);
        }
    }
}
