package org.ralvoto.messages.activity;

import android.widget.TextView;

final class ShareItemHolder {

    private ShareItemHolder(final GuideShareAppActivity activity) {
        super();
        this.activity = activity;
    }

    ShareItemHolder(final GuideShareAppActivity activity,
            final byte t) {
        this(activity);
    }

    final GuideShareAppActivity activity;
    TextView nameView;
    TextView numView;
    TextView selectView;
}
