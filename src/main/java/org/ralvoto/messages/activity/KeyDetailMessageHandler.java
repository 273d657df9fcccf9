/*
 * When a message with what 1 arrives, calls generateKey on the activity and ignores all other
 * values. It uses its own activity field rather than getObject, so the call is not null-checked.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

final class KeyDetailMessageHandler extends KeyDetailHandlerBase {
    final MyKeyDetailActivity activity;

    KeyDetailMessageHandler(MyKeyDetailActivity myKeyDetailActivity, MyKeyDetailActivity context) {
        super(context);
        this.activity = myKeyDetailActivity;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 1) {
            MyKeyDetailActivity.generateKey(this.activity);
        }
    }
}
