/*
 * Starts the gift-sending dialog chain: a click opens a NumberInputDialog whose confirm and cancel
 * listeners keep a reference back to this object.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.NumberInputDialog;
import org.ralvoto.messages.xmpp.GiftInfo;

final class GiftClickListener implements View.OnClickListener {

    GiftClickListener(RalvotoShopItem item, GiftInfo list, String[] params) {
        this.item = item;
        account = list;
        this.params = params;
    }

    final RalvotoShopItem item;

    final GiftInfo account;

    /**
     * Its first three entries are passed on to MessageTasks.sendMms by the final step.
     */
    final String[] params;

    @Override
    public final void onClick(View v) {
        NumberInputDialog dialog = new NumberInputDialog(item.context);
        dialog.showWithListeners(new PostscriptClickListener(this ,
                dialog), new SelectDismissListener(this, dialog));
    }
}
