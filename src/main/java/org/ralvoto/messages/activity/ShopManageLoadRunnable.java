package org.ralvoto.messages.activity;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages7.R;

/**
 * Starts loading the gifts for the shop editor, with the loading dialog up until the result.
 */
final class ShopManageLoadRunnable implements Runnable {
    final RalvotoShopManageActivity activity;

    ShopManageLoadRunnable(RalvotoShopManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingDialog.show(activity.getResources().getString(R.string.em_loading_wait));
        MessageTasks.loadEntries(activity.handler, activity);
    }
}
