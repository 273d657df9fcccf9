/*
 * Handler for the result of saving a generated key pair. On success (arg1 1) it dismisses the save
 * dialog, may record a default key, opens the key detail screen and finishes the current activity.
 * On failure (arg1 2) it dismisses the dialog and shows a toast.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.os.Message;
import android.widget.Toast;

import org.ralvoto.messages.openpgp.provider.KeychainContract.KeyRings;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

final class SaveKeyHandler extends OperationCallback {

    SaveKeyHandler(MyKeysUserIdActivity activity,
                   MyKeysUserIdActivity callbackObject) {
        super(callbackObject);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        final MyKeysUserIdActivity callbackObject = (MyKeysUserIdActivity) getObject();
        if (null == callbackObject) {
            return;
        }

        switch (msg.arg1) {
            case 1:
                callbackObject.saveDialog.dismiss();
                // A stored default of 0 means none is set, so an existing default is never
                // replaced. keys.get(0) is the first key appended by the generate handler.
                if (MessageUtils2.getDefaultMasterKeyId(activity.context) == 0L) {
                    // Save the master key ID as default
                    MessageUtils2.setDefaultMasterKeyId(callbackObject,
                            activity.keys.get(0).getKeyId());
                }

                // Start MyKeyDetailActivity
                Intent intent = new Intent(activity, MyKeyDetailActivity.class);
                // The detail screen receives a key ring URI built from the decimal key ID, and the
                // trimmed name field as the name extra.
                intent.setData(KeyRings.buildPublicKeyRingsByMasterKeyIdUri(""
                        + activity.keys.get(0).getKeyId()));
                intent.putExtra("name",
                        ("" + activity.nameView.getText()).trim());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                activity.finish();
                break;

            case 2:
                callbackObject.saveDialog.dismiss();
                Toast.makeText(callbackObject,
                        R.string.em_toast_pgp_store_keypair_failed,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    final MyKeysUserIdActivity activity;
}
