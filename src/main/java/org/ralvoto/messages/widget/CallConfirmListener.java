/*
 * Handles the choice made in the call menu built by ContactItemClickListener. Index 1, the call
 * item, dials the stored number through MessageUtils.callNumber with the composer's activity as
 * context, and every other index does nothing.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.content.DialogInterface;

import org.ralvoto.messages.util.MessageUtils;

final class CallConfirmListener implements DialogInterface.OnClickListener {

    private final ContactItemClickListener parent;
    private final String number;

    CallConfirmListener(final ContactItemClickListener context, final String number) {
        this.parent = context;
        this.number = number;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        switch (which) {
        case 0:
            break;
        case 1:
            MessageUtils.callNumber((Context) parent.composer.activity, number);
        default:
            break;
        }
    }
}
