/*
 * Turns a picked auto-complete suggestion into a recipient chip through the text watcher's
 * setItemSpan; the clicked position and id are not used.
 */
package org.ralvoto.messages.widget;

import android.view.View;
import android.widget.AdapterView;

final class RecipientsItemClickListener implements
        AdapterView.OnItemClickListener {
    final RecipientsLayout t;

    RecipientsItemClickListener(RecipientsLayout r) {
        this.t = r;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        t.mRecipientsEditor.mFmTextWatcher.setItemSpan();
    }
}
