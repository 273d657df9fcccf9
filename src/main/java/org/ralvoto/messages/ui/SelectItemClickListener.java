/*
 * Makes the adapter list single-choice: a click records the position in selectedPickIndex, sets
 * the clicked item's flag true and every other item's false, then redraws. For example, clicking
 * position 1 of three gives false, true, false.
 */
package org.ralvoto.messages.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class SelectItemClickListener implements AdapterView.OnItemClickListener {
    SelectItemClickListener(ComposeMessageActivity activity) {
        super();
        this.cMA = activity;
    }

    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<ActivityHolder> items = this.cMA.otrSendAdapter.getItems();
        this.cMA.selectedPickIndex = position;
        int i;
        for(i = 0; i < items.size(); ++i) {
            if(i == position) {
                items.get(i).setFlag(Boolean.valueOf(true));
            }
            else {
                items.get(i).setFlag(Boolean.valueOf(false));
            }
        }
        this.cMA.otrSendAdapter.notifyDataSetChanged();
    }

    final ComposeMessageActivity cMA;
}
