package org.ralvoto.messages.activity;

import android.os.Message;

/**
 * Hands the shared key file to the chooser once its export is done (arg1 1) or failed (arg1 2,
 * where shareKeyFile finds no file and says so); any other value is ignored.
 */
final class KeyDetailRefreshHandler extends KeyDetailHandlerBase {
    final MyKeyDetailActivity activity;

    KeyDetailRefreshHandler(MyKeyDetailActivity myKeyDetailActivity, MyKeyDetailActivity context) {
        super(context);
        this.activity = myKeyDetailActivity;
    }

    public final void handleMessage(Message msg) {
        // Skips work when the weakly held activity has been collected.
        MyKeyDetailActivity activity = (MyKeyDetailActivity)getObject();
        if (activity != null) {
            switch (msg.arg1) {
                case 1:
                case 2:
                    MyKeyDetailActivity.shareKeyFile(activity);
                    return;
                default:
                    return;
            }
        }
    }
}
