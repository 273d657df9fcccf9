package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.HomeSettings;

final class RegisterCancelListener implements View.OnClickListener {

    RegisterCancelListener(final WelcomeRegisterListener welcomeRegisterListener) {
        super();
        this.owner = welcomeRegisterListener;
    }

    @Override
    public final void onClick(final View v) {
        MmsApp.getInstance().finishActivities();
        HomeSettings.putBoolean2(this.owner.activity,
                "is_cancel_register_key", true);
        MmsApp.registerCancelled = true;
    }

    final WelcomeRegisterListener owner;
}
