package org.ralvoto.messages.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.ralvoto.messages.ui.PatternCompleteListener;
import org.ralvoto.messages7.R;

/**
 * The pattern is drawn twice; when both agree, the password made from the hash in the pattern's
 * order is handed back.
 */
final class PatternInputCallback implements PatternCompleteListener {
    final EnhancedPasswordPatternActivity activity;

    PatternInputCallback(EnhancedPasswordPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComplete(String order) {
        activity.reorderPassword(order);
        String password = activity.reorderedPassword.toString();
        activity.patternView.clear();
        if (activity.hashedPassword == null) {
            activity.hashedPassword = password;
            activity.stageText.setText(activity.getResources().getString(R.string.em_draw_pattern_again));
        } else if (activity.hashedPassword.equals(password)) {
            Intent intent = new Intent();
            intent.putExtra("password", password);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            activity.errorCount++;
            activity.hashedPassword = null;
            activity.stageText.setText(activity.getResources().getString(R.string.em_draw_a_pattern));
            Toast.makeText(activity, R.string.em_tip_passwd_inconsistencies, Toast.LENGTH_SHORT).show();
        }
    }
}
