package org.ralvoto.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;

/**
 * Switches the home screen to the tab named by "page". Without "force" the switch only happens
 * while the user has not picked a tab yet, so an empty favorites list opens on the messages.
 */
final class TabUpdateReceiver extends BroadcastReceiver {
    private final MessageActivity activity;

    TabUpdateReceiver(MessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ralvoto_message7_update_tabhost_page".equals(action)) {
            int page = intent.getIntExtra("page", -1);
            boolean force = intent.getBooleanExtra("force", false);
            if (page < 0 || activity.tabHost == null || page >= activity.tabHost.getTabWidget().getTabCount()) {
                return;
            }
            if (force || activity.isFirstTabSelection) {
                activity.selectedTab = page;
                activity.tabHost.setCurrentTab(page);
            }
        } else if ("org.ralvoto.messages.REMOVE_ADMOD_ACTION".equals(action)) {
            // The home screen shows no ad view, so there is nothing to remove here.
            if (DebugLog.enabled) {
                DebugLog.log("TabUpdateReceiver", "remove ad flag " + intent.getBooleanExtra("rmflag", false));
            }
        }
    }
}
