/*
 * Checks a required field (its result goes to nickNameValid) on focus change. Empty text marks it
 * invalid and turns the right button off, while any text marks it valid; checkSubmitEnabled runs
 * afterwards. Nothing runs while updatingUi is set.
 */
package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

final class FieldFocusListener implements View.OnFocusChangeListener {
    final GuideRalvotoIdActivity activity;

    FieldFocusListener(GuideRalvotoIdActivity guideAct) {
        this.activity = guideAct;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        if (!this.activity.updatingUi) {
            EditText field = (EditText) v;
            if ("".equals(field.getText().toString())) {
                // updateErrorIcon gets false only when an empty field loses focus; the right
                // button goes off in both cases, but nickNameValid is cleared only on focus loss.
                if (!hasFocus) {
                    GuideRalvotoIdActivity.updateErrorIcon(this.activity, field, hasFocus);
                    this.activity.nickNameValid = false;
                } else {
                    GuideRalvotoIdActivity.updateErrorIcon(this.activity, field, true);
                }
                GuideRalvotoIdActivity.updateRightButton(this.activity, false);
            } else {
                // Non-empty: the ok icon with 5px padding is drawn only after focus leaves, and
                // nickNameValid is set true either way.
                if (!hasFocus) {
                    field.setCompoundDrawablePadding(5);
                    field.setCompoundDrawablesWithIntrinsicBounds(null, null, this.activity.okIcon, null);
                } else {
                    GuideRalvotoIdActivity.updateErrorIcon(this.activity, field, true);
                }
                this.activity.nickNameValid = true;
            }
            GuideRalvotoIdActivity.checkSubmitEnabled(this.activity);
        }
    }
}
