/*
 * Click listener bound to a shop item whose onClick does nothing, so clicks on its view have no
 * effect.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

final class EmptyShopClickListener implements View.OnClickListener {

    EmptyShopClickListener(RalvotoShopItem item) {
        this.item = item;
    }

    final RalvotoShopItem item;

    @Override
    public final void onClick(View v) {
    }
}
