/*
 * Backs the silent switch with the silent preference in MessageUtils2. After each change it
 * broadcasts a UI refresh within this app's package.
 */
package org.ralvoto.messages.settings.cb;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils2;

public class SmsSilentSettingsCb extends SwitchSettingCb {
    @Override
    protected final boolean isSwitchOn(final Context context) {
        return MessageUtils2.isSmsSilent(context);
    }

    @Override
    protected final void onSwitchChanged(final Context context, final CommonSettingInfo info, final Boolean checked) {
        MessageUtils2.setSmsSilent(context, checked);
        sendIntent(context);
    }

    /**
     * Public, so the same refresh can be sent outside a toggle. The type extra set to ringing
     * marks which kind of refresh this is.
     */
    public void sendIntent(Context context) {
        Intent intent = new Intent("org.ralvoto.REFRES_UI_ACTION");
        intent.putExtra("type", "ringing");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
