/*
 * Asks RalvotoApi.checkRegistration about the activity's clientId and posts the outcome to
 * loginCallback: 11 for a null or empty reply, 9 for "registered", and 10 for any other text.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import mobi.ralvoto.guide.net.RalvotoApi;

final class RegistrationCheckTask implements Runnable {
    final GuideRalvotoIdActivity activity;
    
    RegistrationCheckTask(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void run() {
        String returnProfile = RalvotoApi.checkRegistration(activity.clientId);
        Message msg = new Message();
        if (returnProfile == null || "".equals(returnProfile)) {
            msg.what = 11;
            activity.loginCallback.sendMessage(msg);
            return;
        }
        if ("registered".equals(returnProfile)) {
            msg.what = 9;
            activity.loginCallback.sendMessage(msg);
        } else {
            msg.what = 10;
            activity.loginCallback.sendMessage(msg);
        }
    }
}
