/*
 * A click listener whose onClick does nothing; it only keeps the activity passed to it.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class KeyDetailNoOpClickListener implements View.OnClickListener {
    final MyKeyDetailActivity activity;

    KeyDetailNoOpClickListener(MyKeyDetailActivity myKeyDetailActivity) {
        this.activity = myKeyDetailActivity;
    }

    public final void onClick(View v) {
    }
}
