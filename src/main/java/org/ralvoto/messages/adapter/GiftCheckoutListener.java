/*
 * Checkout action of the larger-screen gift confirmation: it shows a loading dialog and hands the
 * gift to MessageTasks.sendMms, using state gathered by the earlier dialogs.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages7.R;

final class GiftCheckoutListener implements View.OnClickListener {

    GiftCheckoutListener(PriceConfirmClickListener priceConfirmClickListener) {
        parent = priceConfirmClickListener;
    }

    final PriceConfirmClickListener parent;

    @Override
    public final void onClick(View v) {
        // parent.parent.parent walks from PriceConfirmClickListener through
        // PostscriptClickListener to the GiftClickListener that holds item, params and the gift
        // info.
        parent.parent.parent.item.loadDialog.show(parent.parent.parent.item.context
                .getResources().getString(R.string.em_gift_presenting));
        // params needs at least three entries; item.index carries the quantity and item.label the
        // postscript set by the earlier dialogs.
        MessageTasks.sendMms(parent.parent.parent.item.clickHandler,
                parent.parent.parent.item.context, parent.parent.parent.params[0],
                parent.parent.parent.params[1], parent.parent.parent.params[2],
                String.valueOf(parent.parent.parent.account.getGiftId()),
                parent.parent.parent.item.index, parent.parent.parent.item.label);
    }
}
