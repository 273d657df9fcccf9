/*
 * Sends every touch on the status bar view onward by broadcast, putting the MotionEvent in the
 * activity's touch intent under TouchEvent. Returning true consumes every event.
 */
package cn.belrotor.ioslikeui;

import android.view.MotionEvent;
import android.view.View;

final class StatusBarTouchListener implements View.OnTouchListener {

    final StatusBarReceiver receiver;

    StatusBarTouchListener(StatusBarReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent me) {
        receiver.activity.touchIntent.putExtra("TouchEvent", me);
        receiver.activity.context.sendBroadcast(receiver.activity.touchIntent);
        return true;
    }
}
