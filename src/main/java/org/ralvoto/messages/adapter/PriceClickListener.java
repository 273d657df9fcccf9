/*
 * Opens a TextInputDialog for a gift's price on a shop-management item, passing the current price
 * from GiftInfo as text, with ModifyPriceClickListener and DismissClickListener as its buttons.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.TextInputDialog;
import org.ralvoto.messages.xmpp.GiftInfo;
import org.ralvoto.messages7.R;

final class PriceClickListener implements View.OnClickListener {

    PriceClickListener(RalvotoShopManageItem item, GiftInfo list) {
        this.item = item;
        account = list;
    }

    final RalvotoShopManageItem item;
    final GiftInfo account;

    @Override
    public final void onClick(View v) {
        TextInputDialog priceDialog = new TextInputDialog(item.context,
                1, 
                item.context.getResources().getString(R.string.em_price), String.valueOf(account.getPrice()));
        priceDialog.setButtonListeners(new ModifyPriceClickListener(this,
                priceDialog), new DismissClickListener(this, priceDialog));

    }
}
