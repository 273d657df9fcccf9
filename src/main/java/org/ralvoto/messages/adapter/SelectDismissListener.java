/*
 * Cancel action of the quantity NumberInputDialog opened by GiftClickListener; it only dismisses
 * the dialog, so item.index is left unchanged and no later step opens.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.NumberInputDialog;

final class SelectDismissListener implements View.OnClickListener {

    SelectDismissListener(GiftClickListener giftClickListener,
            NumberInputDialog dialog) {
        parent = giftClickListener;
        this.dialog = dialog;
    }

    final GiftClickListener parent;

    final NumberInputDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
