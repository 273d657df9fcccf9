package org.ralvoto.messages.activity;

import android.view.View;
import android.widget.EditText;

final class EmailFocusListener2 implements View.OnFocusChangeListener {

    EmailFocusListener2(final GuideRalvotoIdActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (this.activity.updatingUi) {
            return;
        }
        final EditText et = (EditText) view;
        final String value = et.getText().toString();

        if ("".equals(value)) {
            GuideRalvotoIdActivity.updateErrorIcon(this.activity, et, true);
            this.activity.termsAccepted = true;
        } else if (!hasFocus) {
            if (GuideRalvotoIdActivity.checkEmail(value)) {
                this.activity.termsAccepted = true;
                et.setCompoundDrawablePadding(5);
                et.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        this.activity.okIcon, null);
            } else {
                GuideRalvotoIdActivity.updateErrorIcon(this.activity, et, false);
                this.activity.termsAccepted = false;
            }
        } else {
            if (GuideRalvotoIdActivity.checkEmail(value)) {
                this.activity.termsAccepted = true;
            } else {
                this.activity.termsAccepted = false;
            }
            GuideRalvotoIdActivity.updateErrorIcon(this.activity, et, true);
        }
        GuideRalvotoIdActivity.checkSubmitEnabled(this.activity);
    }

    final GuideRalvotoIdActivity activity;
}
