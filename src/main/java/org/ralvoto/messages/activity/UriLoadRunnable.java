/*
 * Looks up the title of a ringtone Uri, stores it in the activity's ringtoneName, and sends it as
 * what 0 with the title in obj to preferenceListener. In GeneralOptionsHandler, what 0 shows such
 * a name in the last settings entry.
 */
package org.ralvoto.messages.activity;

import android.net.Uri;
import android.os.Message;

import org.ralvoto.messages.util.MessageUtils;

final class UriLoadRunnable implements Runnable {
    final GeneralOptionsSettingActivity activity;
    final Uri uri;
    
    UriLoadRunnable(GeneralOptionsSettingActivity mSetAct, Uri obj) {
        activity = mSetAct;
        uri = obj;
    }
    
    public final void run() {
        String ringtoneName = MessageUtils.getRingtoneTitle(activity, uri);
        activity.ringtoneName = ringtoneName;
        Message msg = new Message();
        msg.what = 0;
        msg.obj = ringtoneName;
        activity.preferenceListener.sendMessage(msg);
    }
}
