/*
 * Re-checks the whole registration form on every text change of a watched field, reading trimmed
 * values of the email, password, verify password, nickname and referrer fields from the activity.
 * It sets the activity's validity flags and termsAccepted, draws ok or error icons at the right
 * edge of each field, and switches the right button only when all four main fields are filled. It
 * ends with checkSubmitEnabled. It reads the activity's views rather than the changed text, so the
 * same watcher can be attached to any of these fields.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class FormValidationWatcher implements TextWatcher {
    final GuideRalvotoIdActivity activity;
    
    FormValidationWatcher(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void afterTextChanged(Editable s) {
    }
    
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Values are trimmed, so a field holding only spaces counts as empty.
        String email = activity.emailView.getText().toString().trim();
        String password = activity.passwordView.getText().toString().trim();
        String verifyPass = activity.verifyPasswordView.getText().toString().trim();
        String nickName = activity.nickNameInput.getText().toString().trim();
        String referr = activity.referrerInput.getText().toString().trim();
        // The referrer is optional: non-empty text that passes checkEmail sets termsAccepted and
        // shows the ok icon; text that fails clears termsAccepted and shows errorIcon.
        if (!TextUtils.isEmpty(referr)) {
            if (GuideRalvotoIdActivity.checkEmail(referr)) {
                activity.termsAccepted = true;
                activity.referrerInput.setCompoundDrawablePadding(5);
                activity.referrerInput.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.okIcon, null);
            } else {
                activity.termsAccepted = false;
                activity.referrerInput.setCompoundDrawablePadding(5);
                activity.referrerInput.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.errorIcon, null);
            }
        } else {
            // An empty referrer counts as accepted and has its icon removed.
            activity.termsAccepted = true;
            activity.referrerInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // If any of the four main fields is empty, only the flags tied to the empty ones are
        // cleared and the right button keeps its current state. An empty verify field clears
        // passwordValid, and an empty password clears verifyPasswordValid.
        if ("".equals(email) || "".equals(password) || "".equals(verifyPass) || "".equals(nickName)) {
            if ("".equals(email)) {
                activity.emailValid = false;
            }
            if ("".equals(verifyPass)) {
                activity.passwordValid = false;
            }
            if ("".equals(password)) {
                activity.verifyPasswordValid = false;
            }
            // An empty nickname also loses its icon.
            if ("".equals(nickName)) {
                activity.nickNameValid = false;
                activity.nickNameInput.setCompoundDrawablePadding(5);
                activity.nickNameInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } else {
            // With all four fields filled, the right button is on only when the email passes
            // checkEmail and both passwords are exactly equal; for example "abc123" against
            // "abc124" turns it off.
            if (GuideRalvotoIdActivity.checkEmail(email) && password.equals(verifyPass)) {
                GuideRalvotoIdActivity.updateRightButton(activity, true);
            } else {
                GuideRalvotoIdActivity.updateRightButton(activity, false);
            }
            // These two flags are set with no further check once all four fields hold text.
            activity.passwordValid = true;
            activity.nickNameValid = true;
            activity.nickNameInput.setCompoundDrawablePadding(5);
            activity.nickNameInput.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.okIcon, null);
            // emailValid follows checkEmail; only a passing email gets the ok icon, and a failing
            // email keeps whatever icon it had.
            if (GuideRalvotoIdActivity.checkEmail(email)) {
                activity.emailValid = true;
                activity.emailView.setCompoundDrawablePadding(5);
                activity.emailView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.okIcon, null);
            } else {
                activity.emailValid = false;
            }
            // Matching passwords put the ok icon on both password fields; a mismatch clears both
            // icons and verifyPasswordValid.
            if (password.equals(verifyPass)) {
                activity.verifyPasswordValid = true;
                activity.passwordView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.okIcon, null);
                activity.verifyPasswordView.setCompoundDrawablePadding(5);
                activity.verifyPasswordView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.okIcon, null);
            } else {
                activity.verifyPasswordValid = false;
                activity.passwordView.setCompoundDrawablePadding(5);
                activity.passwordView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                activity.verifyPasswordView.setCompoundDrawablePadding(5);
                activity.verifyPasswordView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
        // Runs on every change, including when a field is empty, so the activity's submit check
        // always sees the latest flags.
        GuideRalvotoIdActivity.checkSubmitEnabled(activity);
    }
}
