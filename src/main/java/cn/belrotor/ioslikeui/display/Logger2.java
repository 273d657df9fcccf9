/*
 * Forwards a message to Log.println only when the priority is at least Log.VERBOSE. Lower
 * priorities are dropped, and 0 is returned.
 */
package cn.belrotor.ioslikeui.display;

import android.util.Log;

public final class Logger2 {

    public static int log(int priority, String tag, String msg) {
        if (priority >= Log.VERBOSE) {
            return Log.println(priority, tag, msg);
        }
        return 0;
    }
}
