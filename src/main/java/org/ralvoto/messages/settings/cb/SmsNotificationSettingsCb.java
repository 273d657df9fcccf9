/*
 * Binds a switch row to the SMS notification preference: the switch's shown state is read from
 * MessageUtils2, and each toggle writes the new value straight back there.
 */
package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

public class SmsNotificationSettingsCb extends SwitchSettingCb {
    @Override
    protected final boolean isSwitchOn(final Context context) {
        return MessageUtils2.isSmsNotification(context);
    }

    @Override
    protected final void onSwitchChanged(final Context context, final CommonSettingInfo info, final Boolean checked) {
        MessageUtils2.setSmsNotification(context, checked);
    }
}
