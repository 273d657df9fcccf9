/*
 * Handles the yes button of the alert that shows a server message: in setting mode it closes the
 * guide activity, and otherwise it calls openMyNumber.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class GuideRalvotoIdDialogListener implements View.OnClickListener {
    final GuideRalvotoIdHandler handler;
    final GuideRalvotoIdActivity activity;
    
    GuideRalvotoIdDialogListener(GuideRalvotoIdHandler guideHand, GuideRalvotoIdActivity guideAct) {
        this.handler = guideHand;
        activity = guideAct;
    }
    
    public final void onClick(View v) {
        if (activity.isSettingMode) {
            activity.finish();
        } else {
            GuideRalvotoIdActivity.openMyNumber(activity);
        }
    }
}
