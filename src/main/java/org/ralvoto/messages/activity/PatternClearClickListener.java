package org.ralvoto.messages.activity;

import android.view.View;

/**
 * "Redraw": forgets the first drawing and starts the pattern over.
 */
final class PatternClearClickListener implements View.OnClickListener {
    final EnhancedPasswordPatternActivity activity;

    PatternClearClickListener(EnhancedPasswordPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.hashedPassword = null;
        activity.patternView.clear();
        activity.stageText.setText(activity.getResources().getString(org.ralvoto.messages7.R.string.em_draw_a_pattern));
    }
}
