/*
 * Cancel action of the small-screen gift confirmation AnnouncementDialog: it only dismisses the
 * dialog, so nothing is sent and the quantity and postscript stay stored on the shop item.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.AnnouncementDialog;

final class GiftDialogDismissListener implements View.OnClickListener {

    GiftDialogDismissListener(
            PriceConfirmClickListener priceConfirmClickListener,
            AnnouncementDialog announcementDialog) {
        parent = priceConfirmClickListener;
        dialog = announcementDialog;
    }

    final PriceConfirmClickListener parent;

    final AnnouncementDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
