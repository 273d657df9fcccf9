/*
 * Handles messages for the key detail screen's saveDialog, switching on arg1. For 1, it clears the
 * new passphrase, drops activity.passphrase and changes the view. For 2, it toasts an optional
 * error. For 3, nothing further happens.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class KeyDetailResultHandler extends KeyDetailHandlerBase {
    final MyKeyDetailActivity activity;

    KeyDetailResultHandler(MyKeyDetailActivity myKeyDetailActivity, MyKeyDetailActivity context) {
        super(context);
        this.activity = myKeyDetailActivity;
    }

    public final void handleMessage(Message msg) {
        Bundle data = msg.getData();
        MyKeyDetailActivity activity = (MyKeyDetailActivity)getObject();
        if (activity != null) {
            // The dismiss happens before the switch, so every message closes saveDialog while the
            // activity is still reachable, including arg1 3 and unknown values.
            activity.saveDialog.dismiss();
            switch (msg.arg1) {
                case 1:
                    MyKeyDetailActivity.clearNewPassphrase(activity);
                    // passphrase is nulled after clearNewPassphrase, so no passphrase is left on
                    // the activity when changeView runs.
                    activity.passphrase = null;
                    activity.changeView();
                    return;
                case 2:
                    if (data.containsKey("error")) {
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
