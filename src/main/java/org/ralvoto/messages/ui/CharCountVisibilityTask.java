/*
 * Shows or hides the activity's character counter according to the hidden flag, but only when the
 * "character_count_key" setting is on. With the setting off or missing (default false), the
 * counter's visibility is left as it was.
 */
package org.ralvoto.messages.ui;

import android.view.View;

import org.ralvoto.messages.util.HomeSettings;

final class CharCountVisibilityTask implements Runnable {
    CharCountVisibilityTask(ComposeMessageActivity activity, boolean hidden) {
        super();
        this.cMA = activity;
        this.hidden = hidden;
    }

    public final void run() {
        if(Boolean.valueOf(HomeSettings.getBoolean2(this.cMA, "character_count_key", false)).
                booleanValue()) {
            if(this.hidden) {
                this.cMA.counterText.setVisibility(View.GONE);
            }
            else {
                this.cMA.counterText.setVisibility(View.VISIBLE);
            }
        }
    }

    final ComposeMessageActivity cMA;
    final boolean hidden;
}
