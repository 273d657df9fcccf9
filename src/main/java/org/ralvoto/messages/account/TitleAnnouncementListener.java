package org.ralvoto.messages.account;

import android.view.View;

import org.ralvoto.messages.widget.AnnouncementDialog;

/**
 * Only dismisses the announcement dialog.
 */
final class TitleAnnouncementListener implements View.OnClickListener {

    final AnnouncementDialog dialog;
    final AccActivity activity;

    TitleAnnouncementListener(AccActivity las, AnnouncementDialog ad) {
        activity = las;
        dialog = ad;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }

}
