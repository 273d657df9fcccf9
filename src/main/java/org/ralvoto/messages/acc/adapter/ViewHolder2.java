/*
 * Holds the twelve views of one contact row. ContactListAdapter looks them up once per inflated
 * view and reuses them through the view tag.
 */
package org.ralvoto.messages.acc.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder2 {
    ImageView iconView;
    ImageView sexView;
    ImageView disableView;
    ImageView atView;
    ImageView privateView;
    ImageView deleteView;
    TextView nameView;
    TextView ageView;
    TextView moodView;
    TextView levelView;
    TextView charmView;
    TextView giftView;

    private ViewHolder2() {
    }

    /**
     * This is the only constructor reachable from the adapter, and the byte value is ignored.
     */
    ViewHolder2(byte dummy) {
        this();
    }
}
