/*
 * Closes uploadDialog when an upload reports back. When arg1 is 1, it only dismisses the dialog.
 * When arg1 is 2, it first shows an upload failure toast. Other values leave the dialog open.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class KeyDetailUploadHandler extends KeyDetailHandlerBase {
    final MyKeyDetailActivity activity;

    KeyDetailUploadHandler(MyKeyDetailActivity myKeyDetailActivity, MyKeyDetailActivity context) {
        super(context);
        this.activity = myKeyDetailActivity;
    }

    public final void handleMessage(Message msg) {
        MyKeyDetailActivity activity = (MyKeyDetailActivity)getObject();
        if (activity != null) {
            switch (msg.arg1) {
                case 1:
                    // Success shows no toast, so closing the dialog is the only visible result.
                    activity.uploadDialog.dismiss();
                    return;
                case 2:
                    Toast.makeText(activity, R.string.em_toast_pgp_upload_key_failed, Toast.LENGTH_SHORT).show();
                    activity.uploadDialog.dismiss();
                    return;
                default:
                    return;
            }
        }
    }
}
