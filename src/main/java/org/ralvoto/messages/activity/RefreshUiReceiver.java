/*
 * Refreshes the general options screen when a refresh broadcast arrives with type "ringing": it
 * calls checkShieldedStatus, then refreshes the notification container. Any other action or type
 * is ignored.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RefreshUiReceiver extends BroadcastReceiver {
    final GeneralOptionsSettingActivity activity;
    
    RefreshUiReceiver(GeneralOptionsSettingActivity mSetAct) {
        activity = mSetAct;
    }
    
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"org.ralvoto.RINGING_ACTION".equals(intent.getAction()) &&
                "org.ralvoto.REFRES_UI_ACTION".equals(action)) {
            String msg = intent.getStringExtra("type");
            
            if ("ringing".equals(msg)) {
                activity.checkShieldedStatus();
                activity.notificationContainer.refresSettingsUI();
            }
        }
    }
}
