/*
 * Detects long presses on an EucMessageListItem by hand. A down event posts a LongPressRunnable,
 * which turns the press into a long click if the item is still in state 0. The following up event
 * is then consumed. The owner's itemPosition and loadFlag are the state shared with the runnable.
 */
package org.ralvoto.messages.acc.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class ItemTouchListener implements View.OnTouchListener
{

    ItemTouchListener(EucMessageListItem euc)
    {
        owner = euc;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
      
        switch (event.getAction())
        {
        // ACTION_DOWN marks the item as pressed (0) and clears any earlier long-press result.
        case 0: // '\0'
            owner.itemPosition = 0;
            owner.loadFlag = false;
            // The runnable is created once per item and reused for later presses.
            if (owner.pendingTask == null)
                owner.pendingTask = new LongPressRunnable(owner);
            // Long-press check fires after the tap timeout, but no sooner than 180 ms
            int i = 180;
            // With a tap timeout of 100 ms the delay stays 180; with 200 ms it becomes 200.
            int j = ViewConfiguration.getTapTimeout();
            if (j >= 180)
                i = ViewConfiguration.getTapTimeout();
            // Release does not cancel this post. The runnable checks itemPosition instead, so a
            // release before the delay turns it into a no-op.
            owner.postDelayed(owner.pendingTask, i);
            break;

        // On ACTION_UP, returning true after a long click consumes the event, so the view does not
        // also perform a normal click.
        case 1: // '\001'
            owner.itemPosition = -1;
            if (owner.loadFlag)
            {
                return true;
            }
            break;

        // ACTION_MOVE leaves the press state alone, so moving the finger does not stop the long
        // press.
        case 2: // '\002'
        default:
            break;

        // ACTION_CANCEL resets both flags, so the posted runnable finds no active press.
        case 3: // '\003'
            owner.loadFlag = false;
            owner.itemPosition = -1;
            break;
        }
        

        return false;
    }

    final EucMessageListItem owner;
}
