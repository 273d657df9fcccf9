package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Turns submit off while the email does not check out, and on once it does with a password typed.
 */
final class SignInEmailWatcher implements TextWatcher {
    final GuideRalvotoIdActivity activity;

    SignInEmailWatcher(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }

    public final void afterTextChanged(Editable s) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!GuideRalvotoIdActivity.checkEmail(s.toString().trim())) {
            GuideRalvotoIdActivity.updateRightButton(activity, false);
        } else if (activity.passwordView.getText().toString().trim().length() > 0) {
            GuideRalvotoIdActivity.updateRightButton(activity, true);
        }
    }
}
