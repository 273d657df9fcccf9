/*
 * Checks the password field on focus change, but only once the email has been marked valid; until
 * then it just clears the field's icons. Results go to passwordValid and the field's icon, and to
 * the right button when an empty field loses focus; checkSubmitEnabled follows. Nothing runs while
 * updatingUi is set.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class PasswordFocusListener implements View.OnFocusChangeListener {
    final GuideRalvotoIdActivity activity;
    
    PasswordFocusListener(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!activity.updatingUi) {
            EditText passwordView = (EditText) v;
            // Without a valid email, no flag or button changes and checkSubmitEnabled is not
            // called.
            if (!activity.emailValid) {
                passwordView.setCompoundDrawablePadding(5);
                passwordView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null); 
            } else {
                String password = passwordView.getText().toString();
                passwordView.setTag("pass");
                // Empty password: the icon follows hasFocus; leaving the field empty clears
                // passwordValid, turns the right button off and shows the not-empty tip.
                if ("".equals(password)) {
                    GuideRalvotoIdActivity.updateErrorIcon(activity, passwordView, hasFocus);
                    if (!hasFocus) {
                        activity.passwordValid = false;
                        GuideRalvotoIdActivity.updateRightButton(activity, false);
                        Toast.makeText(activity, activity.getResources().getString(R.string.em_tip_notempty), 0).show();
                    }
                } else {
                    if (activity.mode.equals("register")) {
                        // In register mode the minimum is 6 characters: "abc12" (5) fails and
                        // shows the short tip on each focus change, while "abc123" passes and gets
                        // the ok icon once focus leaves.
                        if (password.length() < 6) {
                            GuideRalvotoIdActivity.updateErrorIcon(activity, passwordView, false);
                            activity.passwordValid = false;
                            Toast.makeText(activity, activity.getResources().getString(R.string.em_tip_pass_short), 0).show();
                        } else {
                            GuideRalvotoIdActivity.updateErrorIcon(activity, passwordView, true);
                            activity.passwordValid = true;
                            if (!hasFocus) {
                                passwordView.setCompoundDrawablePadding(5);
                                passwordView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.okIcon, null);
                            }
                        }
                    } else {
                        // Other modes accept any non-empty password with no length check.
                        activity.passwordValid = true;
                    }
                }
                GuideRalvotoIdActivity.checkSubmitEnabled(activity);
            }
        }
    }
}
