/*
 * Shows status bar content sent by broadcast inside the activity. A RemoteViews object arrives as
 * an extra. When no view exists yet or the source package has changed, the old view is removed and
 * a new one is inflated, wired for touch and added to the container. Otherwise the new views are
 * reapplied to the existing view in place.
 */
package cn.belrotor.ioslikeui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

final class StatusBarReceiver extends BroadcastReceiver {

    final NewStatusBarActivity activity;

    StatusBarReceiver(NewStatusBarActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only this exact action is handled; every other intent is ignored.
            if ("mobi.ralvoto.launcher.plugin.notifications.SEND_REMOTE_STATUSBAR_VIEWS".equals(action)) {
                activity.remoteViews = (RemoteViews) intent.getParcelableExtra("remote_statusbar_views");
                final String packageName = activity.remoteViews.getPackage();
                if (activity.statusBarView == null || activity.remotePackage == null ||
                        !activity.remotePackage.equals(packageName)) {
                    activity.remotePackage = packageName;

                    // The old view is removed only when it is attached to this container, so a
                    // view held elsewhere is left where it is.
                    if (activity.statusBarView != null && activity.statusBarContainer != null
                            && activity.statusBarView.getParent() == activity.statusBarContainer) {
                        activity.statusBarContainer.removeView(activity.statusBarView);
                        activity.statusBarView = null;
                    }

                    activity.statusBarView = activity.remoteViews.apply(activity.context, null);
                    // Each new view gets a listener that sends its touches back out by broadcast.
                    activity.statusBarView.setOnTouchListener(new StatusBarTouchListener(StatusBarReceiver.this));
                    // Adds the view only if apply returned it without a parent and a container
                    // exists.
                    if (activity.statusBarView.getParent() == null && activity.statusBarContainer != null) {
                        activity.statusBarContainer.addView(activity.statusBarView);
                    }
                } else {
                    // Same package and a live view: the view is updated in place instead of being
                    // inflated again.
                    activity.remoteViews.reapply(activity.context, activity.statusBarView);
                    activity.remotePackage = packageName;
                }
            }
        }
    }

}
