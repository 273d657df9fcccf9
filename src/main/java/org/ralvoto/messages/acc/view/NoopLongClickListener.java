/*
 * Long-click listener that reports every long press as unhandled, so the view can still deliver
 * its click on release.
 */
package org.ralvoto.messages.acc.view;

import android.view.View;

final class NoopLongClickListener
    implements android.view.View.OnLongClickListener
{

    NoopLongClickListener(EucMessageListItem euc)
    {
        owner = euc;
    }

    public final boolean onLongClick(View view)
    {
        return false;
    }

    final EucMessageListItem owner;
}
