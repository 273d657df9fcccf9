/*
 * A click dismisses the activity's generateDialog and stops the service described by the intent
 * given at construction. If generateDialog is null, nothing happens and the service is not
 * stopped.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

final class KeyDetailCancelClickListener implements View.OnClickListener {
    final MyKeyDetailActivity activity;
    final Intent intent;

    KeyDetailCancelClickListener(MyKeyDetailActivity myKeyDetailActivity, Intent intent) {
        this.activity = myKeyDetailActivity;
        this.intent = intent;
    }

    public final void onClick(View v) {
        if (this.activity.generateDialog != null) {
            this.activity.generateDialog.dismiss();
            this.activity.stopService(this.intent);
        }
    }
}
