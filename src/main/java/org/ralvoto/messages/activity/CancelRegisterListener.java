/*
 * Click handler for the confirmation dialog that NumberCancelListener shows in the guide flow. It
 * finishes the app's tracked activities and records the registration as cancelled, both in
 * settings and in the static MmsApp flag.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.HomeSettings;

final class CancelRegisterListener implements View.OnClickListener {
    final NumberCancelListener owner;

    CancelRegisterListener(NumberCancelListener numberCancelListener) {
        this.owner = numberCancelListener;
    }

    @Override
    public final void onClick(View view) {
        MmsApp.getInstance().finishActivities();
        HomeSettings.putBoolean2(this.owner.activity.getApplicationContext(), "is_cancel_register_key", true);
        MmsApp.registerCancelled = true;
    }
}
