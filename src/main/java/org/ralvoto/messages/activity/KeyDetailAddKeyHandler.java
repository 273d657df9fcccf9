/*
 * Reacts to key-adding messages on the key detail screen by switching on arg1. For 1, it reads a
 * Key from the bundle under "new_key". For 2, it toasts an optional error text. For 3, the
 * progress values it gets change nothing. The activity comes from the base handler's getObject, so
 * a message that arrives after the activity is gone does nothing.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages.openpgp.pgp.Key;
import org.ralvoto.messages7.R;

final class KeyDetailAddKeyHandler extends KeyDetailHandlerBase {
    final MyKeyDetailActivity activity;

    KeyDetailAddKeyHandler(MyKeyDetailActivity myKeyDetailActivity, MyKeyDetailActivity context) {
        super(context);
        this.activity = myKeyDetailActivity;
    }

    public final void handleMessage(Message msg) {
        Bundle data = msg.getData();
        // This local from getObject shadows the activity field, and every case below uses the
        // local.
        MyKeyDetailActivity activity = (MyKeyDetailActivity)getObject();
        if (activity != null) {
            switch (msg.arg1) {
                case 1:
                    activity.generateDialog.dismiss();
                    Key saveKey = (Key)data.getSerializable("new_key");
                    // The key and the value 1 are added together, so videos and audios each grow
                    // by one.
                    activity.keyInfo.videos.add(saveKey);
                    activity.keyInfo.audios.add(Integer.valueOf(1));
                    // The category view is emptied and then rebuilt from the updated keyInfo, so
                    // the added key appears with the current edit state, title and passphrase.
                    activity.imCategory.removeAllViews();
                    activity.imCategory.setData(activity, 3, activity.keyInfo, activity.isEdit, activity.title, activity.itemHandler, activity.passphrase, activity);
                    return;
                case 2:
                    if (data.containsKey("error")) {
                        // The error text is formatted into em_error_message. Without an "error"
                        // key, nothing is shown.
                        Toast.makeText(activity, activity.getString(R.string.em_error_message, new Object[]{data.getString("error")}), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                case 3:
                    if (data.containsKey("progress") && data.containsKey("max") && !data.containsKey("message")) {
                        data.containsKey("message_id");
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
