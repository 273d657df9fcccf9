/*
 * Broadcast receiver that turns any broadcast it gets into message 100001 on the helper's handler,
 * so the work runs on that handler's thread.
 */
package cn.belrotor.ioslikeui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceReceiver extends BroadcastReceiver {

    final ServiceHelper helper;

    ServiceReceiver(ServiceHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        helper.handler.sendEmptyMessage(100001);
    }
}
