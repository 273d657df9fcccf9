package org.ralvoto.messages.activity;

import android.os.Message;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages7.R;

/**
 * Results of the gift list load: 0 shows the new entries, 1 tells of the failure.
 */
final class ShopHandler extends WeakHandler {

    ShopHandler(RalvotoShopActivity activity) {
        super(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        RalvotoShopActivity activity = (RalvotoShopActivity) getObject();
        if (activity == null) {
            return;
        }
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        switch (msg.what) {
        case 0:
            activity.adapter.notifyDataSetChanged();
            break;
        case 1:
            Toast.makeText(activity, R.string.em_network_error, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
