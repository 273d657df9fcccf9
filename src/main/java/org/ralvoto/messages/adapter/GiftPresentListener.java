/*
 * Confirm action of the small-screen AnnouncementDialog shown by PriceConfirmClickListener; it
 * closes that dialog, shows a loading dialog and sends the gift through MessageTasks.sendMms.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages.widget.AnnouncementDialog;
import org.ralvoto.messages7.R;

final class GiftPresentListener implements View.OnClickListener {

    GiftPresentListener(PriceConfirmClickListener priceConfirmClickListener,
            AnnouncementDialog announcementDialog) {
        parent = priceConfirmClickListener;
        dialog = announcementDialog;
    }

    final PriceConfirmClickListener parent;

    final AnnouncementDialog dialog;

    @Override
    public final void onClick(View v) {
        // This listener dismisses its dialog itself, unlike GiftCheckoutListener, whose click
        // dismisses nothing.
        dialog.dismiss();
        parent.parent.parent.item.loadDialog.show(parent.parent.parent.item.context
                .getResources().getString(R.string.em_gift_presenting));
        // Same call as GiftCheckoutListener: params[0] to params[2], the gift id as a string, the
        // quantity from item.index and the postscript from item.label.
        MessageTasks.sendMms(parent.parent.parent.item.clickHandler,
                parent.parent.parent.item.context, parent.parent.parent.params[0],
                parent.parent.parent.params[1], parent.parent.parent.params[2],
                String.valueOf(parent.parent.parent.account.getGiftId()),
                parent.parent.parent.item.index, parent.parent.parent.item.label);
    }
}
