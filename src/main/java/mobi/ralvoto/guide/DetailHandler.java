/*
 * Switches the detail screen between its icon view and its placeholder on the main thread, with
 * message code 0 or 1 choosing the state. It holds the activity only through a WeakReference, so a
 * pending message cannot keep a finished screen alive.
 */
package mobi.ralvoto.guide;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class DetailHandler extends Handler {
    private final WeakReference activityRef;

    public DetailHandler(Detail_Activity activity) {
        this.activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        // If the activity is absent or has been collected, the message does nothing.
        Detail_Activity detailActivity = this.activityRef != null ? (Detail_Activity) this.activityRef.get() : null;
        if (detailActivity != null) {
            switch (message.what) {
                // Code 0 shows the icon with detailBitmap and hides the container. The bitmap is
                // read when the message is handled, so assign it before sending.
                case 0:
                    detailActivity.iconView.setVisibility(0);
                    detailActivity.container.setVisibility(8);
                    detailActivity.iconView.setBackgroundColor(android.R.color.transparent);
                    detailActivity.iconView.setImageBitmap(detailActivity.detailBitmap);
                    return;
                // Code 1 hides the icon and shows the container with the fallback title string and
                // the placeholder background.
                case 1:
                    detailActivity.iconView.setVisibility(8);
                    detailActivity.container.setVisibility(0);
                    detailActivity.iconView.setBackgroundColor(android.R.color.transparent);
                    detailActivity.titleText.setText(detailActivity.getResources().getString(GuideStrings.f));
                    detailActivity.animationView.setBackgroundResource(GuideDrawables.c);
                    return;
                default:
                    return;
            }
        }
    }
}
