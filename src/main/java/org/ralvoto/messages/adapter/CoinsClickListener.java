/*
 * Click listener that forwards any click straight to the shop item's doMyCoins and ignores the
 * clicked view.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

final class CoinsClickListener implements View.OnClickListener {

    CoinsClickListener(RalvotoShopItem item) {
        this.item = item;
    }

    final RalvotoShopItem item;

    @Override
    public final void onClick(View v) {
        item.doMyCoins();
    }
}
