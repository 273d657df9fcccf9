/*
 * Handles the results of sending a gift for a shop item. Message 5 notifies the hosting shop
 * activity, closes the loading dialog and shows a success toast. Message 6 closes the loading
 * dialog and then either calls errNoEnoughCoins or shows a failure toast. Any other what value is
 * ignored.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.activity.RalvotoShopActivity;
import org.ralvoto.messages7.R;

final class ShopGiftHandler extends WeakHandler {

    public ShopGiftHandler(RalvotoShopItem item) {
        super(item);
    }

    @Override
    public final void handleMessage(Message msg) {
        // getObject can return null, and in that case the message is dropped.
        RalvotoShopItem object = (RalvotoShopItem) this.getObject();
        if (object != null) {
            switch (msg.what) {
            // The item's context must be a RalvotoShopActivity, or the cast throws.
            case 5:
                ((RalvotoShopActivity) object.context)
                .presentGiftOk();
                if (object.loadDialog.isShowing()) {
                    object.loadDialog.dismiss();
                }
                Toast.makeText(object.context, R.string.em_present_gift_ok_toast,
                        Toast.LENGTH_SHORT).show();
            break;
            case 6:
                String error =  msg.getData().getString("detail");
                if (object.loadDialog.isShowing()) {
                    object.loadDialog.dismiss();
                }
                // The constant comes first, so a missing detail (null) falls through to the
                // generic error toast instead of throwing.
                if ("no enough coins to buy".equals(error)) {
                    object.errNoEnoughCoins();
                } else {
                    Toast.makeText(object.context, R.string.em_present_gift_err_toast,
                            Toast.LENGTH_SHORT).show();
                }
            break;
            }
        }
    }
}
