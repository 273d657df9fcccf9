package org.ralvoto.messages.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Ends typing: the keyboard goes away so the pattern can be drawn.
 */
final class PgpConfirmClickListener implements View.OnClickListener {
    final EnhancedPasswordPgpConfirmActivity activity;

    PgpConfirmClickListener(EnhancedPasswordPgpConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.passwordField.getWindowToken(), 0);
        }
    }
}
