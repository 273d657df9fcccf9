/*
 * Confirms cancelling registration: closes the app's activities through MmsApp, stores
 * is_cancel_register_key as true in home settings, and sets the static MmsApp.registerCancelled
 * flag.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.HomeSettings;

final class CancelRegisterClickListener implements View.OnClickListener {
    final ActionButtonClickListener listener;
    
    CancelRegisterClickListener(ActionButtonClickListener actButClLi) {
        listener = actButClLi;
    }
    
    public final void onClick(View v) {
        MmsApp.getInstance().finishActivities();
        HomeSettings.putBoolean2(listener.activity, "is_cancel_register_key", true);
        MmsApp.registerCancelled = true;
    }
}
