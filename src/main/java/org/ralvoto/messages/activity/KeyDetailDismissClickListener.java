/*
 * A click dismisses the activity's exportDialog and stops the service described by the intent
 * given at construction. If exportDialog is null, nothing happens and the service keeps running.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;

final class KeyDetailDismissClickListener implements View.OnClickListener {
    final MyKeyDetailActivity activity;
    final Intent intent;

    KeyDetailDismissClickListener(MyKeyDetailActivity myKeyDetailActivity, Intent intent) {
        this.activity = myKeyDetailActivity;
        this.intent = intent;
    }

    public final void onClick(View v) {
        if (this.activity.exportDialog != null) {
            this.activity.exportDialog.dismiss();
            this.activity.stopService(this.intent);
        }
    }
}
