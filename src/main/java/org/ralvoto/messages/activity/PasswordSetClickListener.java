package org.ralvoto.messages.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;

/**
 * "Next" on the new enhanced password screen: both typed passwords must agree, then the pattern
 * screen is opened with the hash of the password.
 */
final class PasswordSetClickListener implements View.OnClickListener {
    final EnhancedPasswordCipherActivity activity;

    PasswordSetClickListener(EnhancedPasswordCipherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.ralvotoId == null) {
            return;
        }
        String password = activity.passwordField.getText().toString();
        String again = activity.passwordAgainField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(activity, R.string.em_change_password_none, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(again)) {
            Toast.makeText(activity, R.string.em_tip_passwd_inconsistencies, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, EnhancedPasswordPatternActivity.class);
        intent.putExtra("hash", MessageUtils.hmacMd5(password, activity.ralvotoId));
        intent.putExtra("usage", activity.usage);
        intent.putExtra("title_id", activity.titleId);
        activity.startActivityForResult(intent, EnhancedPasswordCipherActivity.PASSWORD_PATTERN_RESULT);
    }
}
