/*
 * Third step of the gift chain: confirming the postscript stores it on the shop item and asks the
 * user to confirm the total price. Screens whose short side is at most 240 get an
 * AnnouncementDialog; all others get DialogUtil.showDialog. The small-screen buttons go to
 * GiftDialogDismissListener and GiftPresentListener, the others to EmptyClickListener and
 * GiftCheckoutListener, and both sets reach the gift data back through parent links.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import mobi.ralvoto.emoji.util.ScreenMetrics;
import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.widget.AnnouncementDialog;
import org.ralvoto.messages.widget.TextInputDialog;
import org.ralvoto.messages7.R;

final class PriceConfirmClickListener implements View.OnClickListener {

    PriceConfirmClickListener(PostscriptClickListener postscriptClickListener,
            TextInputDialog priceDialog) {
        parent = postscriptClickListener;
        dialog = priceDialog;
    }

    final PostscriptClickListener parent;

    final TextInputDialog dialog;

    @Override
    public final void onClick(View v) {
        // Stored before the dialog closes so the send step can read it as item.label.
        parent.parent.item.label = dialog.getInputText();
        dialog.dismiss();
        // A short side of 240 or less picks the AnnouncementDialog; for example 240 takes this
        // branch and 320 goes to DialogUtil.
        if (ScreenMetrics.getShortSide(parent.parent.item.context) <= 240) {
            final AnnouncementDialog announcementDialog = new AnnouncementDialog(
                    parent.parent.item.context, (byte) 0);
            // The total is the price times the quantity in item.index; for example, price 5 and
            // quantity 3 give "15", which is formatted into em_total_price.
            announcementDialog
                    .showConfirm(parent.parent.item.context.getResources()
                            .getString(R.string.em_send_gift), parent.parent.item.context
                            .getResources().getString(
                                    R.string.em_total_price,
                                    String.valueOf(parent.parent.account.getPrice()
                                            * parent.parent.item.index)),
                            new GiftDialogDismissListener(this,
                                    announcementDialog), new GiftPresentListener(
                                    this, announcementDialog));
        } else {
            // Cancel runs the empty EmptyClickListener, while checkout runs GiftCheckoutListener,
            // which sends without dismissing anything itself.
            DialogUtil
                    .showDialog(
                            parent.parent.item.context,
                            parent.parent.item.context.getResources().getString(
                                    R.string.em_send_gift),
                            parent.parent.item.context.getResources().getString(
                                    R.string.em_total_price,
                                    String.valueOf(parent.parent.account.getPrice()
                                            * parent.parent.item.index)),
                            R.string.iphone_dlg_btn_cancel_str,
                            new EmptyClickListener(this), R.string.em_checkout,
                            new GiftCheckoutListener(this));
        }
    }
}
