/*
 * Turns the activity's right button back on as the email text changes, but only when the text is
 * non-empty and emailValid is already true from an earlier focus check; it never turns the button
 * off or re-checks the address.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class EmailFieldWatcher implements TextWatcher {
    final GuideRalvotoIdActivity activity;
    
    EmailFieldWatcher(GuideRalvotoIdActivity guideAct) {
        activity = guideAct;
    }
    
    public final void afterTextChanged(Editable s) {
    }
    
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            if (activity.emailValid) {
                GuideRalvotoIdActivity.updateRightButton(activity, true);
            }
        }
    }
}
