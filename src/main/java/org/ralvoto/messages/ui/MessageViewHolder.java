package org.ralvoto.messages.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one row of the OTR question list, kept as the row's tag.
 */
final class MessageViewHolder {
    final ComposeMessageActivity activity;
    TextView nameView;
    TextView bodyView;
    TextView dateView;
    LinearLayout container;

    MessageViewHolder(ComposeMessageActivity activity) {
        this.activity = activity;
    }
}
