package org.ralvoto.messages.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the price field puts the emoji keyboard away so the system keyboard can type the price.
 */
final class ShopManageTouchListener implements View.OnTouchListener {
    final RalvotoShopManageActivity activity;

    ShopManageTouchListener(RalvotoShopManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.keyboard.setVisibility(View.GONE);
        }
        return false;
    }
}
