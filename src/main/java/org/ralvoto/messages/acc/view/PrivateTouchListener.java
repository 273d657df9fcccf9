/*
 * Performs the same manual long-press detection as ItemTouchListener, for
 * AccPrivateMessageListItem. A down event posts a lazily created LongPressRunnable2 held in
 * updateTask, and an up event is consumed when loadFlag is already set by then. itemPosition is 0
 * while the finger is down and -1 after up or cancel.
 */
package org.ralvoto.messages.acc.view;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

final class PrivateTouchListener implements View.OnTouchListener
{

    PrivateTouchListener(AccPrivateMessageListItem item)
    {
        owner = item;
    }

    public final boolean onTouch(View view, MotionEvent event)
    {
      
        switch (event.getAction())
        {
        case 0: // '\0'
            owner.itemPosition = 0;
            owner.loadFlag = false;
            if (owner.updateTask == null)
                owner.updateTask = new LongPressRunnable2(owner);
            // Long-press check fires after the tap timeout, but no sooner than 180 ms
            int i = 180;
            // A tap timeout of 100 ms keeps the 180 ms delay; a timeout of 250 ms is used as is.
            int j = ViewConfiguration.getTapTimeout();
            if (j >= 180)
                i = ViewConfiguration.getTapTimeout();
            // Release and cancel only reset the flags; they do not remove this post.
            owner.postDelayed(owner.updateTask, i);
            break;

        // On ACTION_UP, returning true stops the view from treating a release after a long press
        // as a click.
        case 1: // '\001'
            owner.itemPosition = -1;
            if (owner.loadFlag)
            {
                return true;
            }
            break;

        case 2: // '\002'
        default:
            break;

        // ACTION_CANCEL clears both flags.
        case 3: // '\003'
            owner.loadFlag = false;
            owner.itemPosition = -1;
            break;
        }
        return false;
    }

    final AccPrivateMessageListItem owner;
}
