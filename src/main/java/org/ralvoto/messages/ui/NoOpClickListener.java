/*
 * Accepts clicks and does nothing with them; the MessageListItem it keeps is never read here.
 */
package org.ralvoto.messages.ui;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final MessageListItem item;

    NoOpClickListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final void onClick(View widget) {
    //do nothing
    }
}
