/*
 * On click, opens the system location source settings. If no activity handles that action, it
 * retries the same intent with the general settings action, and a failure of the retry is only
 * logged.
 */
package org.ralvoto.messages.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

final class OpenLocationSettingsClickListener implements View.OnClickListener {
    OpenLocationSettingsClickListener(ComposeMessageHandler handler, ComposeMessageActivity activity) {
        this.cMH = handler;
        this.cMA = activity;
    }

    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        intent.setFlags(268435456);
        try {
            // Only ActivityNotFoundException triggers the fallback; other errors propagate.
            this.cMA.startActivity(intent);
        }
        catch(ActivityNotFoundException e) {
            // fall back to the general settings screen
            intent.setAction("android.settings.SETTINGS");
            try {
                this.cMA.startActivity(intent);
            }
            catch(Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    final ComposeMessageActivity cMA;
    final ComposeMessageHandler cMH;
}
