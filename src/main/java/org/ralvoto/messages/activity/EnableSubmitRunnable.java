/*
 * Turns the activity's right button on each time it is run, with no check of the form's state.
 */
package org.ralvoto.messages.activity;

final class EnableSubmitRunnable implements Runnable {
    final GuideRalvotoIdActivity activity;
    
    EnableSubmitRunnable(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void run() {
        GuideRalvotoIdActivity.updateRightButton(activity, true);
    }
}
