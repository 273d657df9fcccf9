/*
 * Handler for the result of key-pair generation on the user ID screen. On success (arg1 1) it
 * dismisses the progress dialog, appends two keys from the message bundle, adds a user ID and
 * starts the save service. On failure (arg1 2) it dismisses the dialog and shows a toast; other
 * arg1 values are ignored.
 */
package org.ralvoto.messages.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.ralvoto.messages.openpgp.pgp.Key;
import org.ralvoto.messages7.R;

final class GenerateKeyHandler extends OperationCallback {
    GenerateKeyHandler(MyKeysUserIdActivity activity,
                       MyKeysUserIdActivity callbackObject) {
        super(callbackObject);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        final Bundle data = msg.getData();
        final MyKeysUserIdActivity callbackObject = (MyKeysUserIdActivity) getObject();

        // With no callback object the message is dropped without touching any dialog or list.
        if (null == callbackObject) {
            return;
        }

        switch (msg.arg1) {
            case 1:

                callbackObject.generateDialog.dismiss();

                Toast.makeText(callbackObject,
                        R.string.em_toast_pgp_create_keypair_succeed,
                        Toast.LENGTH_SHORT).show();

                final Key key = (Key) data.getSerializable("new_key");
                final Key key2 = (Key) data.getSerializable("new_key2");

                // keys, keyUsages and keyExpiryDates are appended in step, so index i in each list
                // describes the same key; the first key gets a null expiry.
                activity.keys.add(key);
                activity.keyUsages.add(554106881);
                activity.keyExpiryDates.add(null);

                activity.keys.add(key2);
                activity.keyUsages.add(554106882);

                // The second key expires ten years after the current UTC time.
                final GregorianCalendar expiry = new GregorianCalendar(
                        TimeZone.getTimeZone("UTC"));
                expiry.add(Calendar.YEAR, 10);

                activity.keyExpiryDates.add(expiry);

                // makeUserId and startSaveService run only after both keys are appended.
                activity.userIds.add(activity.makeUserId());
                MyKeysUserIdActivity.startSaveService(activity);
                break;

            case 2:
                callbackObject.generateDialog.dismiss();
                Toast.makeText(callbackObject,
                        R.string.em_toast_pgp_create_keypair_failed,
                        Toast.LENGTH_SHORT).show();
                break;
        }
    }

    final MyKeysUserIdActivity activity;
}
