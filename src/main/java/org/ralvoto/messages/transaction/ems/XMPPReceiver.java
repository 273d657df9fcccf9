package org.ralvoto.messages.transaction.ems;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.XmppUtils;

public class XMPPReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(DebugLog.DEBUG) {
            DebugLog.log("iii", "XMPPReceiver  onReceive()....intent " + intent);
        }
        if(!XmppUtils.isMucIntent(intent) && intent != null) {
            intent.setClass(context, SendFileService.class);
            context.startService(intent);
        }

    }

}
