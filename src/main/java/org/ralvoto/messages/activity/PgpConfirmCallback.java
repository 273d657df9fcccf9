package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;

import org.ralvoto.messages.ui.PatternCompleteListener;
import org.ralvoto.messages.util.MessageUtils;

/**
 * Makes the key passphrase from the typed password and the drawn pattern and hands it back as
 * my_password, with the messageUri it was asked for; the caller checks it against the key.
 */
final class PgpConfirmCallback implements PatternCompleteListener {
    final EnhancedPasswordPgpConfirmActivity activity;

    PgpConfirmCallback(EnhancedPasswordPgpConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(String order) {
        if (activity.ralvotoId == null) {
            return;
        }
        String typed = activity.pendingPassword == null ? "" : activity.pendingPassword;
        activity.fillSegments(MessageUtils.hmacMd5(typed, activity.ralvotoId));
        activity.reorderPassword(order);
        Intent intent = new Intent();
        intent.putExtra("my_password", activity.reorderedPassword.toString());
        intent.putExtra("messageUri", activity.messageUri);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
