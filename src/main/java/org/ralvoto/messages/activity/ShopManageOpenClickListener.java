package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the shop editor; the shop reloads its gifts when the editor returns.
 */
final class ShopManageOpenClickListener implements View.OnClickListener {
    final RalvotoShopActivity activity;

    ShopManageOpenClickListener(RalvotoShopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivityForResult(new Intent(activity, RalvotoShopManageActivity.class),
                RalvotoShopActivity.EDIT);
    }
}
