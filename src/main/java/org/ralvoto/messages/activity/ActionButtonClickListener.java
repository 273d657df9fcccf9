/*
 * Handles the action button of the Ralvoto ID guide screen according to the activity's mode.
 * "register" returns to the login form, "setting" closes the screen, and any other mode shows the
 * cancel-activation dialog.
 */
package org.ralvoto.messages.activity;

import android.view.View;

import org.ralvoto.messages.util.MessageUtils;

final class ActionButtonClickListener implements View.OnClickListener {
    final GuideRalvotoIdActivity activity;
    
    ActionButtonClickListener(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void onClick(View v) {
        if (activity.mode.equals("register")) {
            activity.restoreLoginForm();
        } else if (activity.mode.equals("setting")) {
            activity.finish();
        } else {
            MessageUtils.showCancelActivateDialog(activity, new CancelRegisterClickListener(this));
        }
    }
}
