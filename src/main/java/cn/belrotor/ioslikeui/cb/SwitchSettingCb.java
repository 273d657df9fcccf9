package cn.belrotor.ioslikeui.cb;

import android.content.Context;

import cn.belrotor.ioslikeui.CommonSettingInfo;

/**
 * Callback of a switch row: subclasses read the stored state and store a change.
 */
public abstract class SwitchSettingCb implements CommonSettingInfo.SettingCallback {

    protected abstract boolean isSwitchOn(Context context);

    protected abstract void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value);

    @Override
    public Object getValue(Context context, CommonSettingInfo info) {
        return Boolean.valueOf(isSwitchOn(context));
    }

    @Override
    public void onClick(Context context, CommonSettingInfo info, Object value) {
        Boolean on = (Boolean) value;
        info.setToggle(on.booleanValue());
        onSwitchChanged(context, info, on);
    }

    @Override
    public void updateStatus(Context context, CommonSettingInfo info, Object actionObj) {
        info.setToggle(isSwitchOn(context));
    }
}
