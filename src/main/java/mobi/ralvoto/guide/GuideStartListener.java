package mobi.ralvoto.guide;

import android.view.View;

/**
 * The start button leaves the guide for the app's main screen.
 */
final class GuideStartListener implements View.OnClickListener {
    final Guide_Activity activity;

    GuideStartListener(Guide_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.launchTarget();
        activity.finish();
    }
}
