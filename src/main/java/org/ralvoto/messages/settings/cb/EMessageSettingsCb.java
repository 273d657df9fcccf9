package org.ralvoto.messages.settings.cb;

import android.content.Context;
import android.content.Intent;

import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.cb.SwitchSettingCb;

import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.ConnectionState;

/**
 * Switch callback for the eMessage feature: a change is saved through MessageUtils2, then a
 * refresh broadcast goes out, and turning it off also sends a tips broadcast.
 */
public class EMessageSettingsCb extends SwitchSettingCb {
    @Override
    protected final void onSwitchChanged(Context context, CommonSettingInfo info, Boolean value) {
        MessageUtils2.setEmessageEnabled(context, value.booleanValue());
        sendIntent(context);
        // Only when switched off, the server-not-connected state is sent as its ordinal.
        if (!value.booleanValue()) {
            MessageUtils.sendRalvotoIdTipsBroadcast(context, ConnectionState.SERVER_NOT_CONNECT.ordinal());
        }
    }

    @Override
    protected final boolean isSwitchOn(Context context) {
        return MessageUtils2.isEmessageEnabled(context);
    }
    
    /**
     * The broadcast carries type "eMessage" and is limited to this app's package.
     */
    public void sendIntent(Context context){
        Intent homeIntent = new Intent("org.ralvoto.REFRES_UI_ACTION");
        homeIntent.putExtra("type", "eMessage");
        homeIntent.setPackage(context.getPackageName());
        context.sendBroadcast(homeIntent);
    }
}
