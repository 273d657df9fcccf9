/*
 * Closes the guide activity when a result callback reports success; a false result leaves the
 * screen open.
 */
package mobi.ralvoto.guide;

import mobi.ralvoto.guide.net.ResultCallback;

final class FinishOnSuccessCallback implements ResultCallback {
    final Guide_Activity activity;

    FinishOnSuccessCallback(Guide_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Boolean success) {
        // Unboxing here means a null result throws NullPointerException.
        if (success.booleanValue()) {
            this.activity.finish();
        }
    }
}
