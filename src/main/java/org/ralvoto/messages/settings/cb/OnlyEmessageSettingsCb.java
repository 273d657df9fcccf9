package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.HomeSettings;

/**
 * Switch callback for the only-message option stored in HomeSettings, showing on when nothing was
 * stored; getInstance is called first, and its result is not used.
 */
public class OnlyEmessageSettingsCb extends SwitchSettingCb {
    @Override
    protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
        HomeSettings.getInstance(context);
        HomeSettings.putBoolean2(context, "only_message_open", value);
    }

    @Override
    protected final boolean isSwitchOn(Context context) {
        HomeSettings.getInstance(context);
        return HomeSettings.getBoolean2(context, "only_message_open", true);
    }
}
