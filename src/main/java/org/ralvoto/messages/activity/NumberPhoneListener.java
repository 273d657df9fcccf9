/*
 * Click handler that opens MyNumberActivity's dial code picker through its static
 * showDialCodePopup.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class NumberPhoneListener implements View.OnClickListener {
    final MyNumberActivity activity;

    NumberPhoneListener(MyNumberActivity myNumberActivity) {
        this.activity = myNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        MyNumberActivity.showDialCodePopup(this.activity);
    }
}
