package cn.belrotor.ioslikeui;

import android.support.v4.app.FragmentActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

/**
 * Activity that shows the status bar drawn by the launcher's notifications plugin. While the
 * activity is in front it asks the plugin for its views; StatusBarReceiver puts the views it
 * sends into statusBarContainer (when the screen has one) and touches on them go back to the
 * plugin through touchIntent.
 */
public class NewStatusBarActivity extends FragmentActivity {

    static final String ACTION_SEND_VIEWS = "mobi.ralvoto.launcher.plugin.notifications.SEND_REMOTE_STATUSBAR_VIEWS";
    static final String ACTION_REQUEST_VIEWS = "mobi.ralvoto.launcher.plugin.notifications.REQUEST_REMOTE_STATUSBAR_VIEWS";
    static final String ACTION_TOUCH = "mobi.ralvoto.launcher.plugin.notifications.REMOTE_STATUSBAR_TOUCH";

    public Context context;
    Intent touchIntent;
    RemoteViews remoteViews;
    String remotePackage;
    View statusBarView;
    ViewGroup statusBarContainer;

    private StatusBarReceiver statusBarReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        touchIntent = new Intent(ACTION_TOUCH);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (statusBarReceiver == null) {
            statusBarReceiver = new StatusBarReceiver(this);
            IntentFilter filter = new IntentFilter(ACTION_SEND_VIEWS);
            // the views come from the launcher, another app
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(statusBarReceiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(statusBarReceiver, filter);
            }
        }
        sendBroadcast(new Intent(ACTION_REQUEST_VIEWS));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (statusBarReceiver != null) {
            unregisterReceiver(statusBarReceiver);
            statusBarReceiver = null;
        }
    }
}
