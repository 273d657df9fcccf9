package org.ralvoto.messages.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that schedules the long-press runnable on down and resets the state on up or
 * cancel.
 */
final class TextTouchListener implements View.OnTouchListener {
    final MessageListItem item;

    TextTouchListener(final MessageListItem item) {
        this.item = item;
    }

    @Override
    public final boolean onTouch(final View widget, final MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            this.item.itemPosition = 0;
            this.item.touchFlag = false;
            // The runnable is created once and reused, so repeated presses do not allocate new
            // ones.
            if (this.item.deferredRunnable == null) {
                this.item.deferredRunnable = new LongPressRunnable(this.item);
            }
            // wait at least 180 ms
            int timeout = ViewConfiguration.getTapTimeout();
            // The delay is the system tap timeout but never less than 180 ms, for example a 100 ms
            // timeout becomes 180.
            if (timeout<180) {
                timeout = 180;
            }
            this.item.postDelayed(this.item.deferredRunnable, timeout);
            break;
        }
        case MotionEvent.ACTION_UP: {
            this.item.itemPosition = -1;
            // When sendingFlag was set during the press, the up event is consumed so no click
            // follows.
            if (this.item.touchFlag) {
                return true;
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            this.item.touchFlag = false;
            this.item.itemPosition = -1;
            break;
        }
        }
        // All other cases return false, so normal click and long-click handling still runs.
        return false;
    }
}
