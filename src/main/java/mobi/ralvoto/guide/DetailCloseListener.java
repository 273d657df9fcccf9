/*
 * Closes the detail activity when a touch on the attached view ends.
 */
package mobi.ralvoto.guide;

import android.view.MotionEvent;
import android.view.View;

final class DetailCloseListener implements View.OnTouchListener {
    final Detail_Activity activity;

    DetailCloseListener(Detail_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning true for every action, ACTION_DOWN included, keeps the view receiving the
        // touch stream until ACTION_UP arrives.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                activity.finish();
                break;
            default:
                break;
        }
        return true;
    }
}
