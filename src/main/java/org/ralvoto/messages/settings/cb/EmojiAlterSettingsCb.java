package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.HomeSettings;

/**
 * Switch callback that stores the emoji alter flag in HomeSettings when toggled and reads it back,
 * showing on when nothing was stored.
 */
public class EmojiAlterSettingsCb extends SwitchSettingCb {
    @Override
    protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
        HomeSettings.putBoolean2(context, "emoji_alter_key", value);
    }

    @Override
    protected final boolean isSwitchOn(Context context) {
        return HomeSettings.getBoolean2(context, "emoji_alter_key", true);
    }
}
