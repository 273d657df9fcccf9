/*
 * Opens the system location-source settings in a new task. If no activity handles that screen, it
 * falls back to the general settings screen, and a failure there only prints the stack trace.
 */
package org.ralvoto.messages.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

final class LocationSettingsClickListener implements View.OnClickListener {

    final AccActivityHandler handler;
    final AccActivity activity;

    LocationSettingsClickListener(AccActivityHandler handler, AccActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        final Intent intent = new Intent();

        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // The same intent is reused with only its action changed, so the NEW_TASK flag carries
            // over to the fallback.
            intent.setAction(Settings.ACTION_SETTINGS);

            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
