/*
 * Copies the full text of the watched field into CreateAccActivity.password after every edit. The
 * activity therefore always holds the latest value, including an empty string when the field is
 * cleared.
 */
package org.ralvoto.messages.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class CreateAccTextWatcher implements TextWatcher{
    final CreateAccActivity activity;

    CreateAccTextWatcher(CreateAccActivity activity) {
        this.activity = activity;
    }

    /**
     * Only afterTextChanged does work; this callback and beforeTextChanged are no-ops.
     */
    @Override
    public final void onTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charsequence, int i, int j,
            int k) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        activity.password = editable.toString();
    }

}
