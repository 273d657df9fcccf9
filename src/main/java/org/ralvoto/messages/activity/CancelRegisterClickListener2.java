/*
 * Cancels registration from the welcome guide: it finishes the app's tracked activities and
 * records the cancellation both through HomeSettings under is_cancel_register_key and in the
 * MmsApp static flag.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.HomeSettings;

final class CancelRegisterClickListener2 implements View.OnClickListener {
    final GuideWelcomeActivity activity;

    CancelRegisterClickListener2(GuideWelcomeActivity guideWelcomeActivity) {
        activity = guideWelcomeActivity;
    }

    @Override
    public final void onClick(View view) {
        MmsApp.getInstance().finishActivities();
        HomeSettings.putBoolean2(activity, "is_cancel_register_key", true);
        MmsApp.registerCancelled = true;
    }
}
