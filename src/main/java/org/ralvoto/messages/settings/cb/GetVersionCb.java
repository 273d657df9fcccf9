package org.ralvoto.messages.settings.cb;

import android.content.Context;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.ioslikeui.CommonSettingInfo;

/**
 * Setting callback whose displayed value is the app version from ClientInfo; clicks and status
 * updates do nothing.
 */
public class GetVersionCb implements CommonSettingInfo.SettingCallback {
    @Override
    public Object getValue(Context context, CommonSettingInfo info) {
        return ClientInfo.getAppVersion(context);
    }

    @Override
    public void onClick(Context context, CommonSettingInfo info, Object value) {

    }

    @Override
    public void updateStatus(Context context, CommonSettingInfo info, Object actionObj) {

    }
}
