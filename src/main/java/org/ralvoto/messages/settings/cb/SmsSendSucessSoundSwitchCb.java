/*
 * Backs the send-success sound switch with the charge-sounds preference in MessageUtils2, which is
 * read and written through the application context.
 */
package org.ralvoto.messages.settings.cb;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

public class SmsSendSucessSoundSwitchCb extends SwitchSettingCb {
    @Override
    protected final boolean isSwitchOn(Context context) {
        return MessageUtils2.isChargeSoundsOpen(context.getApplicationContext());
    }

    @Override
    protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean checked) {
        MessageUtils2.setChargeSoundsOpen(context.getApplicationContext(), checked);
        // Once the value is stored, a broadcast limited to this app's package reports that the
        // sound setting changed.
        Intent action = new Intent("mobil.ralvoto.message.CHARGE_SOUND_SETTINGS");
        action.setPackage(context.getPackageName());
        context.sendBroadcast(action);
    }
}
