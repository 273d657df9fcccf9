/*
 * Delayed check posted by ItemTouchListener. If the press is still active, it sets itemPosition to
 * 1 and loadFlag so that the release is consumed, then calls the owner's long-click listener on
 * contentLayout.
 */
package org.ralvoto.messages.acc.view;

final class LongPressRunnable
    implements Runnable
{

    LongPressRunnable(EucMessageListItem euc)
    {
        owner = euc;
    }

    public final void run()
    {
        // Still pressed: treat the touch as a long click
        if (owner.itemPosition == 0)
        {
            owner.itemPosition = 1;
            owner.loadFlag = true;
            owner.longClickListener.onLongClick(owner.contentLayout);
        }
    }

    final EucMessageListItem owner;
}
