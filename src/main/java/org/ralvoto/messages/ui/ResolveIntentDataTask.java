package org.ralvoto.messages.ui;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A new message started from an address uri (e.g. "smsto:123?body=hi"): its recipient and body
 * go into the editor.
 */
final class ResolveIntentDataTask implements Runnable {
    final ComposeMessageActivity activity;
    final Uri data;

    ResolveIntentDataTask(final ComposeMessageActivity activity, final Uri data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public final void run() {
        if (this.activity.isFinishing()) {
            return;
        }
        String address = this.data.getSchemeSpecificPart();
        if (address != null) {
            int query = address.indexOf('?');
            if (query >= 0) {
                address = address.substring(0, query);
            }
            if (!TextUtils.isEmpty(address)) {
                this.activity.populatePickResult(address);
            }
        }
        String body = ComposeMessageActivity.extractBodyParam(this.data);
        if (!TextUtils.isEmpty(body)) {
            this.activity.mWorkingMessage.setText(body);
        }
    }
}
