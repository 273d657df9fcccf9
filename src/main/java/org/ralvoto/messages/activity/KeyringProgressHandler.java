/*
 * Acts only on progress messages with arg1 4. For those, it posts what 10001 to adapterCallback so
 * the key ring list is queried again, then dismisses queryDialog. Every other arg1 is ignored, and
 * queryDialog stays open.
 */
package org.ralvoto.messages.activity;

import android.os.Message;

final class KeyringProgressHandler extends KeyringHandlerBase {
    final MyKeyringActivity activity;

    KeyringProgressHandler(MyKeyringActivity myKeyringActivity, MyKeyringActivity context) {
        super(context);
        this.activity = myKeyringActivity;
    }

    public final void handleMessage(Message msg) {
        MyKeyringActivity activity = (MyKeyringActivity)getObject();
        if (activity != null) {
            switch (msg.arg1) {
                case 4:
                    Message adpaterMessage = new Message();
                    adpaterMessage.what = 10001;
                    activity.adapterCallback.sendMessage(adpaterMessage);
                    activity.queryDialog.dismiss();
                    return;
                default:
                    return;
            }
        }
    }
}
