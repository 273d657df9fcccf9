package org.ralvoto.messages.activity;

import android.view.View;

/**
 * Opens the page of more emoji packs.
 */
final class EmojiMoreAppsClickListener implements View.OnClickListener {
    final EmojiManagementActivity activity;

    EmojiMoreAppsClickListener(EmojiManagementActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.getMoreRalvotoApps();
    }
}
