/*
 * Binds a switch row to the vibrate preference: the switch's shown state is read from
 * MessageUtils2, and each toggle writes the new value straight back there.
 */
package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

public class SmsVibrateSettingCb extends SwitchSettingCb {
    @Override
    protected final boolean isSwitchOn(final Context context) {
        return MessageUtils2.isSmsVibrate(context);
    }

    @Override
    protected final void onSwitchChanged(final Context context, final CommonSettingInfo info, final Boolean checked) {
        MessageUtils2.setSmsVibrate(context, checked);
    }
}
