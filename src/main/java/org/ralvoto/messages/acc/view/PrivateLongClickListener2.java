package org.ralvoto.messages.acc.view;

import android.view.View;

/**
 * Long-click listener that always returns false, so the long press is never consumed; the item
 * field is stored but not read here.
 */
final class PrivateLongClickListener2
    implements View.OnLongClickListener {

	@Override
    public final boolean onLongClick(View view) {
        return false;
    }

    PrivateLongClickListener2(AccPrivateMessageListItem item) {
        super();
        this.item = item;
    }

    final AccPrivateMessageListItem item;
}
