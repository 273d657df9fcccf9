/*
 * Runnable that checks a login. It derives the password from the seed and the email, asks
 * RalvotoApi.checkUser, and reports to the activity's loginCallback with 12 on success or 13
 * otherwise.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

import java.util.Locale;

import mobi.ralvoto.guide.net.RalvotoApi;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.XmppUtils;

final class RegisterTask implements Runnable {
    final GuideRalvotoIdActivity activity;
    final String seed;
    final String email;
    
    RegisterTask(GuideRalvotoIdActivity guideAct, String in, String str) {
        activity = guideAct;
        seed = in;
        email = str;
    }
    
    public final void run() {
        Message msg = new Message();
        String password = RalvotoApi.hmacMd5Hex(seed, email.toLowerCase(Locale.US));
        String checkRes = RalvotoApi.checkUser(activity.clientId, email, password);
        // Any exception in these steps is swallowed; if it comes before sendMessage, no result
        // code reaches the activity.
        try {
            // Success requires the first ':'-separated part of the reply to be "ok", as in
            // "ok:123"; a null or empty reply, or one like "fail:1", sends 13.
            if (checkRes != null && !"".equals(checkRes) && "ok".equals(checkRes.split(":")[0])) {
                // Before 12 is sent, the credentials are saved and resolveDialingNumber and
                // refreshWebDavInfo run.
                MessageUtils2.saveCredentials(this.activity, email, password);
                MessageUtils.resolveDialingNumber(this.activity.getApplicationContext(), email, "", activity.clientId, password);
                XmppUtils.refreshWebDavInfo(this.activity.getApplicationContext());
                msg.what = 12;
                activity.loginCallback.sendMessage(msg);
            } else {
                msg.what = 13;
                activity.loginCallback.sendMessage(msg);
            }
        } catch (Exception e) {
        }
    }
}
