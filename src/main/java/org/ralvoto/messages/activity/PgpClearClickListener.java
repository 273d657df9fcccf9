package org.ralvoto.messages.activity;

import android.view.View;

/**
 * "Redraw": clears the pattern so it can be drawn again.
 */
final class PgpClearClickListener implements View.OnClickListener {
    final EnhancedPasswordPgpConfirmActivity activity;

    PgpClearClickListener(EnhancedPasswordPgpConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.patternView.clear();
    }
}
