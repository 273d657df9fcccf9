/*
 * Reports the end of a key export on the key detail screen. When arg1 is 1, it shows a toast
 * naming activity.exportFilePath. When arg1 is 2, it shows a failure toast. Both cases then
 * dismiss exportDialog. Any other arg1, or a message that arrives after the activity is gone, does
 * nothing.
 */
package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class KeyDetailExportHandler extends KeyDetailHandlerBase {
    final MyKeyDetailActivity activity;

    KeyDetailExportHandler(MyKeyDetailActivity myKeyDetailActivity, MyKeyDetailActivity context) {
        super(context);
        this.activity = myKeyDetailActivity;
    }

    public final void handleMessage(Message msg) {
        MyKeyDetailActivity activity = (MyKeyDetailActivity)getObject();
        if (activity != null) {
            switch (msg.arg1) {
                case 1:
                    // exportFilePath is read only when this message is handled, so it has to be
                    // set before the export reports back.
                    String toastMessage = activity.getResources().getString(R.string.em_toast_pgp_export_key_path, new Object[]{activity.exportFilePath});
                    Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
                    activity.exportDialog.dismiss();
                    return;
                case 2:
                    Toast.makeText(activity, R.string.em_toast_pgp_export_key_failed, Toast.LENGTH_SHORT).show();
                    activity.exportDialog.dismiss();
                    return;
                default:
                    return;
            }
        }
    }
}
