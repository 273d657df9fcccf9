package org.ralvoto.messages.ui;

import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

/**
 * Reply of the keyring import started from the file browser: arg1 1 is done, 2 is failed.
 */
final class ImportResultHandler extends FileBrowseHelper {
    final MyFilesActivity activity;

    ImportResultHandler(MyFilesActivity activity, MyFilesActivity target) {
        super(target);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        MyFilesActivity target = (MyFilesActivity) getObject();
        if (target == null) {
            return;
        }
        switch (msg.arg1) {
            case 1:
                target.importDialog.dismiss();
                // The first imported secret key becomes the default one when none is set yet.
                if (MessageUtils2.getDefaultMasterKeyId(target) == 0 && !target.importKeys.isEmpty()
                        && target.importKeys.get(0).isSecretKey()) {
                    MessageUtils2.setDefaultMasterKeyId(target, target.importKeys.get(0).getKeyId());
                }
                target.importKeys.clear();
                break;
            case 2:
                target.importDialog.dismiss();
                target.importKeys.clear();
                Toast.makeText(target, R.string.em_toast_pgp_import_key_invalid, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
