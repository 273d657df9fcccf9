/*
 * Click listener with an empty onClick, which PriceConfirmClickListener passes as the
 * cancel-button action of its DialogUtil dialog.
 */
package org.ralvoto.messages.adapter;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {

    EmptyClickListener(PriceConfirmClickListener priceConfirmClickListener) {
        parent = priceConfirmClickListener;
    }

    final PriceConfirmClickListener parent;

    @Override
    public final void onClick(View v) {
    }
}
