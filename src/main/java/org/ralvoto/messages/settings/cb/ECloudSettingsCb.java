package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.activity.ECloudFilesActivity;

/**
 * Switch callback that hands reads and writes to the hosting activity; the context must be an
 * ECloudFilesActivity, or the casts throw ClassCastException.
 */
public class ECloudSettingsCb extends SwitchSettingCb {

    @Override
    protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
        ((ECloudFilesActivity)context).ecloud_state(value, info);
    }

    @Override
    protected final boolean isSwitchOn(Context context) {
        return ((ECloudFilesActivity)context).getECloudState();
    }
}
