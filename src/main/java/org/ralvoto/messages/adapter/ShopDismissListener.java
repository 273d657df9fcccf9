/*
 * Button listener that only dismisses its AnnouncementDialog, without running doMyCoins as
 * BuyCoinsDismissListener does.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.AnnouncementDialog;

final class ShopDismissListener implements View.OnClickListener {

    ShopDismissListener(RalvotoShopItem item,
            AnnouncementDialog announcementDialog) {
        this.item = item;
        dialog = announcementDialog;
    }

    final RalvotoShopItem item;
    final AnnouncementDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
