/*
 * Handles the outcome of a key update. When arg1 is 1, it closes updateDialog and then reloads the
 * screen. When arg1 is 2, it shows an update failure toast and closes the dialog. Other values are
 * ignored.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class KeyDetailUpdateHandler extends KeyDetailHandlerBase {
    final MyKeyDetailActivity activity;

    KeyDetailUpdateHandler(MyKeyDetailActivity myKeyDetailActivity, MyKeyDetailActivity context) {
        super(context);
        this.activity = myKeyDetailActivity;
    }

    public final void handleMessage(Message msg) {
        MyKeyDetailActivity activity = (MyKeyDetailActivity)getObject();
        if (activity != null) {
            switch (msg.arg1) {
                case 1:
                    activity.updateDialog.dismiss();
                    // These three calls go to the activity field rather than the local one, in a
                    // fixed order: clear the list, load the key data again, then refresh the view.
                    this.activity.clearList();
                    this.activity.loadKeyData();
                	this.activity.refreshView();
                    return;
                case 2:
                    Toast.makeText(activity, R.string.em_toast_pgp_update_key_failed, Toast.LENGTH_SHORT).show();
                    activity.updateDialog.dismiss();
                    return;
                default:
                    return;
            }
        }
    }
}
