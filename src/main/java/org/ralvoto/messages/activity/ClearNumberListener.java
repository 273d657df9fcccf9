/*
 * Clears MyNumberActivity's number entry: it empties the collected digit list and the input's text
 * and hint, so old digits cannot be submitted again.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class ClearNumberListener implements View.OnClickListener {
    final MyNumberActivity activity;

    ClearNumberListener(MyNumberActivity myNumberActivity) {
        this.activity = myNumberActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.digitList.clear();
        this.activity.numberInput.setText("");
        this.activity.numberInput.setHint("");
    }
}
