package org.ralvoto.messages.activity;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages7.R;

/**
 * Starts loading the shop gifts, with the loading dialog up until the handler gets the result.
 */
final class ShopLoadRunnable implements Runnable {
    final RalvotoShopActivity activity;

    ShopLoadRunnable(RalvotoShopActivity activity) {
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
