/*
 * Second step of the gift chain: confirming the quantity dialog stores the number on the shop item
 * and opens a text dialog for a postscript, wired to PriceConfirmClickListener and
 * PostscriptDismissListener.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.NumberInputDialog;
import org.ralvoto.messages.widget.TextInputDialog;
import org.ralvoto.messages7.R;

final class PostscriptClickListener implements View.OnClickListener {

    PostscriptClickListener(GiftClickListener giftClickListener,
            NumberInputDialog dialog) {
        parent = giftClickListener;
        this.dialog = dialog;
    }

    final GiftClickListener parent;

    final NumberInputDialog dialog;

    @Override
    public final void onClick(View v) {
        // Read before the dialog is dismissed; PriceConfirmClickListener later multiplies this
        // index by the gift price to get the total.
        parent.item.index = dialog.getNumber();
        dialog.dismiss();

        // The last argument is the postscript hint text taken from resources.
        TextInputDialog priceDialog = new TextInputDialog(parent.item.context,
                0, parent.item.context.getResources()
                        .getString(R.string.em_postscript), parent.item.context
                        .getResources().getString(
                                R.string.em_present_gift_postscript_hint));
        priceDialog
                .setButtonListeners(new PriceConfirmClickListener(this, priceDialog),
                        new PostscriptDismissListener(this, priceDialog));
    }
}
