/*
 * Cancel action of the postscript text dialog: it dismisses the dialog and ends the chain, leaving
 * item.index already set by the quantity step.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

import org.ralvoto.messages.widget.TextInputDialog;

final class PostscriptDismissListener implements View.OnClickListener {

    PostscriptDismissListener(PostscriptClickListener postscriptClickListener,
            TextInputDialog priceDialog) {
        parent = postscriptClickListener;
        dialog = priceDialog;
    }

    final PostscriptClickListener parent;

    final TextInputDialog dialog;

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
