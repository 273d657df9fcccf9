package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.ralvoto.messages7.R;

final class PasswordConfirmFocusListener implements View.OnFocusChangeListener {

    PasswordConfirmFocusListener(final GuideRalvotoIdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (!this.activity.updatingUi
                && (this.activity.emailValid || this.activity.passwordValid || !this.activity.nickNameValid)) {
            final EditText v = (EditText) view;
            final String confirmPass = v.getText().toString();

            v.setTag("verify");

            if ("".equals(confirmPass)) {
                if (!hasFocus) {
                    this.activity.verifyPasswordValid = false;
                    Toast.makeText(this.activity,
                            this.activity.getResources().getString(R.string.em_tip_notempty),
                            Toast.LENGTH_SHORT).show();
                }
                GuideRalvotoIdActivity.updateErrorIcon(this.activity, v, hasFocus);
                GuideRalvotoIdActivity.updateRightButton(this.activity, false);
            } else {
                if (confirmPass.equals(this.activity.passwordView.getText().toString())) {
                    GuideRalvotoIdActivity.updateErrorIcon(this.activity, v, true);
                    this.activity.verifyPasswordValid = true;
                    if (!hasFocus) {
                        v.setCompoundDrawablePadding(5);
                        v.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                this.activity.okIcon, null);
                    }
                } else {
                    Toast.makeText(
                            this.activity,
                            this.activity.getResources().getString(
                                    R.string.em_tip_passwd_inconsistencies),
                            Toast.LENGTH_SHORT).show();
                    GuideRalvotoIdActivity.updateErrorIcon(this.activity, v, false);
                    this.activity.verifyPasswordValid = false;
                }
            }
            GuideRalvotoIdActivity.checkSubmitEnabled(this.activity);
        }
    }

    final GuideRalvotoIdActivity activity;
}
