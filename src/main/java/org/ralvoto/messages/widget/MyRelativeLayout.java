/*
 * Holds a 30-second idle timer for a RelativeLayout: startTime stores 0 as the current none action
 * through MessageUtils2 and posts BroadcastNoneRunnable after 30 s on a WeakLayoutHolder, while
 * cancelTime removes the pending post. Since startTime cancels first, repeated calls restart the
 * countdown instead of queuing more runnables.
 */
package org.ralvoto.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.ralvoto.messages.util.MessageUtils2;

public class MyRelativeLayout extends RelativeLayout {
    private final WeakLayoutHolder handler = new WeakLayoutHolder(this);
    private final Runnable hideRunnable = new BroadcastNoneRunnable(this);

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public void init() {}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void cancelTime() {
        handler.removeCallbacks(hideRunnable);
    }

    public void startTime() {
        MessageUtils2.setCurrentNoneAction(getContext(), 0L);// set current none action

        cancelTime();
        // 1000 * 30 ms is 30 seconds.
        handler.postDelayed(hideRunnable, 1000 * 30);
    }




}
