/*
 * Handles taps on the More page list. Only the final row reacts, opening through ACTION_VIEW the
 * APK URL that getView sets on that row to the hub link.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

final class MorePageItemClickListener implements
        android.widget.AdapterView.OnItemClickListener {

    final MorePage page;

    MorePageItemClickListener(MorePage page) {
        this.page = page;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position,
            long id) {
        // Taps on every other row are ignored here.
        if (position == page.listView.getCount() - 1) {
            MorePageItem item = (MorePageItem) view;
            Intent viewIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(item.getApkUrl()));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            page.startActivity(viewIntent);
        }
    }
}
