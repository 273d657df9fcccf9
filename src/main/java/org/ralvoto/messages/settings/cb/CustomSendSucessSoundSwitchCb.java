/*
 * Switch callback for custom charge sounds: the state is read from and saved through MessageUtils2
 * using the application context, and each change is followed by two broadcasts.
 */
package org.ralvoto.messages.settings.cb;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

public class CustomSendSucessSoundSwitchCb extends SwitchSettingCb {
   
    @Override
    protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
   
        MessageUtils2.setCustomChargeSoundsOpen(context.getApplicationContext(), value);

        // Both broadcasts are sent only after the new value is stored, and setPackage limits them
        // to receivers in this app.
        Intent settingIntent = new Intent("mobil.ralvoto.message.CHARGE_SOUND_SETTINGS");
        settingIntent.setPackage(context.getPackageName());
        context.sendBroadcast(settingIntent);

        Intent refreshIntent = new Intent("mobil.ralvoto.message.REFRESH_CHARGE_SOUND");
        refreshIntent.setPackage(context.getPackageName());
        context.sendBroadcast(refreshIntent);
    }
    
    @Override
    protected final boolean isSwitchOn(Context context) {
        return MessageUtils2.isCustomChargeSoundsOpen(context.getApplicationContext());
    }
    
}
