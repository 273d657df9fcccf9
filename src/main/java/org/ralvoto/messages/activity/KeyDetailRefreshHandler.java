package org.ralvoto.messages.activity;

import android.os.Message;

/**
 * Reloads key data when arg1 is 1; any other value is ignored.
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
                    activity.loadKeyData();
                    return;
                default:
                    return;
            }
        }
    }
}
