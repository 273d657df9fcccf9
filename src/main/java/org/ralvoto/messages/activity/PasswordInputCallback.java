package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.ralvoto.messages.ui.PatternCompleteListener;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

/**
 * Checks the typed password and the drawn pattern against the stored enhanced password; a match
 * hands back verify_result true, five misses hand back false.
 */
final class PasswordInputCallback implements PatternCompleteListener {
    final EnhancedPasswordInputActivity activity;

    PasswordInputCallback(EnhancedPasswordInputActivity activity) {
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
        boolean verified = activity.reorderedPassword.toString().hashCode() == activity.correctPassword;
        if (verified || ++activity.state >= 5) {
            Intent intent = new Intent();
            intent.putExtra("verify_result", verified);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            return;
        }
        activity.patternView.clear();
        Toast.makeText(activity, R.string.elp_screenlocker_error_password, Toast.LENGTH_SHORT).show();
    }
}
