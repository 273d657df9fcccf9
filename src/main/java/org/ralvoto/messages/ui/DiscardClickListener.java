/*
 * On click, throws away the working message via discard() and then finishes the compose activity,
 * in that order.
 */
package org.ralvoto.messages.ui;

import android.view.View;

final class DiscardClickListener implements View.OnClickListener {
    DiscardClickListener(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void onClick(View view) {
        this.cMA.mWorkingMessage.discard();
        this.cMA.finish();
    }

    final ComposeMessageActivity cMA;
}
