/*
 * Click handler that calls the guide activity's launchTarget directly; unlike GuideCancelListener,
 * it leaves the dialog alone.
 */
package mobi.ralvoto.guide;

import android.view.View;

final class GuideRetryListener implements View.OnClickListener {
    final Guide_Activity activity;

    GuideRetryListener(Guide_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.launchTarget();
    }
}
