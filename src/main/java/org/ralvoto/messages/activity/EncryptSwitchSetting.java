/*
 * Binds a settings switch to DecryptEncFileActivity.deleteFileOption. Each change stores the new
 * value, which EncryptHandler reads after a successful encryption.
 */
package org.ralvoto.messages.activity;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

public final class EncryptSwitchSetting extends SwitchSettingCb {
    final DecryptEncFileActivity activity;

    public EncryptSwitchSetting(DecryptEncFileActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected final void onSwitchChanged(Context paramContext, CommonSettingInfo paramCommonSettingInfo, Boolean value) {
        activity.deleteFileOption = value.booleanValue();
    }

    /**
     * Always reports the switch as on, whatever deleteFileOption currently holds; the flag changes
     * only through onSwitchChanged.
     */
    @Override
    protected final boolean isSwitchOn(Context paramContext) {
        return true;
    }

}
