package org.ralvoto.messages.activity;

import android.os.Message;
import android.view.View;

final class ShareAppHandler extends ShareAppHandlerBase {

    ShareAppHandler(final GuideShareAppActivity activity,
            final GuideShareAppActivity shareAppActivity) {
        super(shareAppActivity);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        final GuideShareAppActivity activityRef = (GuideShareAppActivity) this.getObject();

        if (activityRef != null) {
            activityRef.adapter.notifyDataSetChanged();
            activityRef.animLayout.setVisibility(View.GONE);
        }
    }

    final GuideShareAppActivity activity;
}
