/*
 * Button listener for an AnnouncementDialog that closes the dialog and then runs the shop item's
 * doMyCoins step.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.AnnouncementDialog;

final class BuyCoinsDismissListener implements View.OnClickListener {

    BuyCoinsDismissListener(RalvotoShopItem item,
            AnnouncementDialog announcementDialog) {
        this.item = item;
        dialog = announcementDialog;
    }
    final RalvotoShopItem item;
    final AnnouncementDialog dialog;

    @Override
    public final void onClick(View v) {
        // Dismissed first, so the dialog is already closed when doMyCoins runs.
        dialog.dismiss();
        item.doMyCoins();
    }
}
