/*
 * Click handler that cancels the guide activity's dialog and then calls launchTarget; the dialog
 * must be non-null when the click arrives.
 */
package mobi.ralvoto.guide;

import android.view.View;

final class GuideCancelListener implements View.OnClickListener {
    final Guide_Activity activity;

    GuideCancelListener(Guide_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.dialog.cancel();
        this.activity.launchTarget();
    }
}
