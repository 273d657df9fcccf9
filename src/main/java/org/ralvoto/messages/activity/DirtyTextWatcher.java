/*
 * Sets the guide activity's referrerValid to true on every text change of the watched field,
 * whatever the new text is, even when the field is emptied; the other two callbacks do nothing.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class DirtyTextWatcher implements TextWatcher {
    final GuideRalvotoIdActivity activity;

    DirtyTextWatcher(GuideRalvotoIdActivity guideAct) {
        this.activity = guideAct;
    }

    public final void afterTextChanged(Editable s) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.referrerValid = true;
    }
}
