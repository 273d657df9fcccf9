/*
 * Handles non-MUC XMPP broadcasts on the action it shares with EUCReceiver, acting only on type 52
 * when otr_encrypt equals OtrEncryptStatus.OTR_SESSION_FINISH. The sender is converted with
 * XmppUtils.jidToInternal and blocked through the XMPP service when one is bound. Its conversation
 * thread is then deleted after a long toast (duration 1 is Toast.LENGTH_LONG).
 */
package org.ralvoto.messages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.xmpp.OtrEncryptStatus;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class OtrReceiver extends BroadcastReceiver {
    final MmsApp app;

    public OtrReceiver(MmsApp source) {
        this.app = source;
    }

    @Override
    public void onReceive(Context cxt, Intent intent) {
        String action = intent.getAction();
        if(action.equals("xmpp_receiver_broadcast") && !XmppUtils.isMucIntent(intent)){
            // A missing type reads as -100 and falls to default.
            int type = intent.getIntExtra("xmpp_type", -100);
            switch(type){
                case 52:
                    boolean otrEncrypt = intent.getIntExtra("otr_encrypt", -100) == OtrEncryptStatus.OTR_SESSION_FINISH.ordinal();
                    String leaveJid = XmppUtils.jidToInternal(intent.getStringExtra("xmpp_from"), "xmpp.host.example");
                    if(otrEncrypt){
                        try {
                            if(MmsApp.xmppScript != null) {
                                MmsApp.xmppScript.blockJid(leaveJid);
                            }
                        }catch(RemoteException e) {
                            e.printStackTrace();
                        }
                        MessageStore store = MessageStore.getInstance(MmsApp.instance);
                        long threadId = store.getThreadId(Conversation.getKeyFor(leaveJid));
                        // The thread is looked up first by the JID key and then by the phone
                        // number mapped to that id. When both return -1, nothing is shown or
                        // deleted.
                        if(threadId == -1 && (threadId = store.getThreadId(Conversation.getKeyFor(store.getPhoneByRalvotoId(leaveJid)))) == -1){
                            break;
                        }
                        Toast.makeText(cxt, cxt.getResources().getString(R.string.em_otr_conversation_aborted), 1).show();
                        RalvotoMessage.confirmDeleteThread(threadId, RalvotoMessage.mQueryHandler);
                        break;
                    }else{
                        break;
                    }
                default:
                    break;
            }
        }
    }
}
