package org.ralvoto.messages.activity;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.belrotor.ioslikeui.display.WeakHandler;

import org.ralvoto.messages.contact.MessageTasks;
import org.ralvoto.messages7.R;

/**
 * Messages of the shop editor: 100 shows the progress tip, 0 and 1 end a gift list load, 3 and 4
 * end an add, remove or price change (a success reloads the list).
 */
final class ShopManageHandler extends WeakHandler {

    ShopManageHandler(RalvotoShopManageActivity activity) {
        super(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        RalvotoShopManageActivity activity = (RalvotoShopManageActivity) getObject();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
        case RalvotoShopManageActivity.START_LOADING_PROGRESS:
            activity.loadingDialog.show(msg.getData().getString("tip"));
            break;
        case 0:
            dismissLoading(activity);
            activity.itemAdapter.notifyDataSetChanged();
            break;
        case 1:
            dismissLoading(activity);
            Toast.makeText(activity, R.string.em_network_error, Toast.LENGTH_SHORT).show();
            break;
        case 3:
            MessageTasks.loadEntries(this, activity);
            break;
        case 4:
            dismissLoading(activity);
            String detail = msg.getData().getString("detail");
            Toast.makeText(activity, TextUtils.isEmpty(detail)
                    ? activity.getResources().getString(R.string.em_network_error) : detail,
                    Toast.LENGTH_SHORT).show();
            break;
        }
    }

    private static void dismissLoading(RalvotoShopManageActivity activity) {
        if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
    }
}
