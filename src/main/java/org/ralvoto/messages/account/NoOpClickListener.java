/*
 * Click listener whose onClick does nothing. AccActivityHandler gives it to the yes button of its
 * alert for code 110.
 */
package org.ralvoto.messages.account;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    final AccActivityHandler handler;

    NoOpClickListener(AccActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onClick(View v) {
        // Nothing...
    }
}
