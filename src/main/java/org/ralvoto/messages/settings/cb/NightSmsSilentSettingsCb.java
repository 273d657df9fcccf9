package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.provider.MessageStatusWriter;

/**
 * Switch callback for night silent mode, stored through MessageStatusWriter under one key; init is
 * called before every read and write.
 */
public class NightSmsSilentSettingsCb extends SwitchSettingCb {
    @Override
    protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
        MessageStatusWriter.init();
        MessageStatusWriter.setBoolean(context, "night_silent_option_key", value.booleanValue());
    }

    @Override
    protected final boolean isSwitchOn(Context context) {
        MessageStatusWriter.init();
        return MessageStatusWriter.getBoolean(context, "night_silent_option_key");
    }
}
