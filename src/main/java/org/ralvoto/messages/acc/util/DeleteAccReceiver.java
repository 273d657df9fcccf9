/*
 * Broadcast receiver that AccDeleteManager.requestDelete registers to hear the XMPP service's
 * room-destroy outcome. Accounts awaiting that outcome are kept by eucId. A type 62 broadcast
 * removes the matching entry and hands control back to the manager's onDeleteFailed.
 */
package org.ralvoto.messages.acc.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.util.DebugLog;

public class DeleteAccReceiver extends BroadcastReceiver {
    final AccDeleteManager owner;
    /**
     * Keyed by the account body (eucId), so adding the same account twice keeps a single entry.
     */
    private final HashMap pendingAccounts = new HashMap();

    public DeleteAccReceiver(AccDeleteManager manager) {
        owner = manager;
    }

    public final void addPending(ChatMessage account) {
        pendingAccounts.put(account.getBody(), account);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("xmpp_receiver_broadcast")) {
            int type = intent.getIntExtra("xmpp_type", 0);
            String eucId = intent.getStringExtra("xmpp_mucroom");
            switch (type) {
                case 62:
                    // The result flag defaults to false when absent and is only logged; both
                    // outcomes take the same path afterwards.
                    boolean deleteOk = intent.getBooleanExtra("xmpp_result", false);
                    pendingAccounts.remove(eucId);
                    if (DebugLog.enabled) {
                        Log.d("qqq", "XMPP_EMTYPE_MUC_USER_DESTROY deleteOk=" + deleteOk + " eucId=" + eucId);
                    }
                  owner.onDeleteFailed();
            }
        }
    }
}
