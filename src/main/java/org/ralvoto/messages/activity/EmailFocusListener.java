/*
 * Checks the email field when it gains or loses focus, updating its right-side icon, the
 * activity's emailValid flag and the right button, then calls checkSubmitEnabled. Focus changes
 * while the activity's updatingUi flag is set leave all of this state untouched.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class EmailFocusListener implements View.OnFocusChangeListener {
    final GuideRalvotoIdActivity activity;
    
    EmailFocusListener(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void onFocusChange(View v, boolean hasFocus) {
        if (!activity.updatingUi) {
            EditText emailView = (EditText) v;
            emailView.setTag("email");
            String email = emailView.getText().toString();
            // Empty text: updateErrorIcon receives hasFocus directly; only when focus leaves is
            // the field marked invalid, the right button turned off and the not-empty tip shown.
            if ("".equals(email)) {
                GuideRalvotoIdActivity.updateErrorIcon(activity, emailView, hasFocus);
                if(!hasFocus) {
                    GuideRalvotoIdActivity.updateRightButton(activity, false);
                    activity.emailValid = false;
                    Toast.makeText(activity, activity.getResources().getString(R.string.em_tip_notempty), 0).show();
                }
            } else {
                // The format check with checkEmail runs only when focus leaves; while the field
                // holds text and has focus, it is treated as valid for now.
                if (!hasFocus) {
                    if (GuideRalvotoIdActivity.checkEmail(email)) {
                        GuideRalvotoIdActivity.updateErrorIcon(activity, emailView, true);
                        emailView.setCompoundDrawablePadding(5);
                        emailView.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.okIcon, null);
                        activity.emailValid = true;
                    } else {
                        GuideRalvotoIdActivity.updateRightButton(activity, false);
                        Toast.makeText(activity, activity.getResources().getString(R.string.em_tip_email_incorrect), 0).show();
                        GuideRalvotoIdActivity.updateErrorIcon(activity, emailView, false);
                        activity.emailValid = false;
                    }
                } else {
                    GuideRalvotoIdActivity.updateErrorIcon(activity, emailView, true);
                    activity.emailValid = true;
                }
            }
            GuideRalvotoIdActivity.checkSubmitEnabled(activity);
        }
    }
}
