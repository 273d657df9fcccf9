package org.ralvoto.messages.activity;

import android.view.View;

/**
 * Clears the pattern being drawn, keeping a first drawing already taken.
 */
final class PatternClickListener implements View.OnClickListener {
    final EnhancedPasswordPatternActivity activity;

    PatternClickListener(EnhancedPasswordPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.patternView.clear();
    }
}
