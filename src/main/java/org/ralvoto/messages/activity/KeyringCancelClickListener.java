/*
 * A click dismisses queryDialog, stops the service for the stored intent and posts what 10001 to
 * adapterCallback. KeyringHandlerBase handles that code by rerunning the key ring query. If
 * queryDialog is null, nothing happens.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

final class KeyringCancelClickListener implements View.OnClickListener {
    final MyKeyringActivity activity;
    final Intent intent;

    KeyringCancelClickListener(MyKeyringActivity MyKeyringActivity, Intent intent) {
        this.activity = MyKeyringActivity;
        this.intent = intent;
    }

    public final void onClick(View v) {
        if (this.activity.queryDialog != null) {
            this.activity.queryDialog.dismiss();
            this.activity.stopService(this.intent);
            Message msg = new Message();
            msg.what = 10001;
            this.activity.adapterCallback.sendMessage(msg);
        }
    }
}
