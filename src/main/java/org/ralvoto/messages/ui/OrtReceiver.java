/*
 * Updates the compose screen when OTR events arrive in an XMPP broadcast. onReceive drops other
 * actions and multi-user chat intents, then branches on xmpp_type. Each branch shows a dialog or
 * toast and reads or sets the activity's OTR fields, such as otrEstablished, otrAddress, otrMode,
 * otrTimer and rotationDialog, directly. Session state results can end or stop the OTR session,
 * update the title bar and buttons, or finish the activity.
 */
package org.ralvoto.messages.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import mobi.ralvoto.dialog.DialogUtil;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.OtrEncryptStatus;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class OrtReceiver extends BroadcastReceiver {
    
    /**
     * The receiver holds the activity directly and changes its fields without synchronization, so
     * events are meant to arrive on the thread that also touches that activity's OTR state.
     */
    final ComposeMessageActivity activity;
    
    public OrtReceiver(ComposeMessageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {

        final String action = intent.getAction();
        
        // Any other action is ignored.
        if (action.equals("xmpp_receiver_broadcast")) { 
            
            if(XmppUtils.isMucIntent(intent)) {
                return;
            }
            
            // The default of -100 matches no case and falls through to default.
            int xmppType = intent.getIntExtra("xmpp_type", -100);
            
            switch (xmppType) {

            // OTR authentication request with a question
            case 50:
                String accountUserId = intent.getStringExtra("otr_userid");
                String challenge = intent.getStringExtra("otr_question"); 
                int tagValue = intent.getIntExtra("otr_tagvalue",0);
                // The dialog needs only the user id; a missing question is passed as null and a
                // missing tag as 0.
                if (accountUserId != null) {
                    activity.showOtrAnswerDialog(accountUserId, challenge, tagValue);
                }
                break;  

            // OTR verification result
            case 51:
                String otrUserId = intent.getStringExtra("otr_userid");
                if (!TextUtils.isEmpty(otrUserId)  && !TextUtils.isEmpty(activity.otrAddress)) {
                    // The user id is turned into a jid so it can be compared with otrAddress.
                    // Results for other conversations are ignored.
                    String jid = XmppUtils.buildJid(otrUserId, "xmpp.chat.example", null, null);
                    
                    if (jid.equals(activity.otrAddress)) {
                        
                        // A missing otr_verified extra counts as failure and shows the failure
                        // toast.
                        activity.otrEstablished = intent.getBooleanExtra("otr_verified", false);
                        activity.updateOtrButtons(activity.otrEstablished);
                        
                        if (!activity.otrEstablished) {
                            Toast.makeText(activity.appContext, activity.appContext.getResources().getString(R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                
                break;
            
            // OTR authentication aborted
            case 54:
                String authUserId = intent.getStringExtra("otr_userid");
                MessageUtils.resolveXmppAddress(activity, authUserId);
                // otrMode 1 shows a confirm dialog, 2 shows a toast, and any other mode shows
                // nothing.
                if (activity.otrMode == 1) {
                    DialogUtil.showDialog(context, R.string.em_alert, R.string.em_otr_authenticate_is_abort, 
                            R.string.em_cancel, null, R.string.ok_button, 
                            new OtrReceiverClickListener(this));
                } else if (activity.otrMode == 2) {
                    Toast.makeText(activity.appContext, activity.appContext.getResources().getString(R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
                }
                
                break;
            
            // OTR authentication failed
            case 55:
                Toast.makeText(activity.appContext, activity.appContext.getResources().getString(R.string.em_otr_authenticate_fail), Toast.LENGTH_LONG).show();
                break;
            
            // OTR session state changed
            case 52:
                
                // The pending timer is cancelled for any session state result, before the state is
                // examined.
                if (activity.otrTimer != null) {
                    activity.otrTimer.cancel();
                }
                int encrypt = intent.getIntExtra("otr_encrypt", -100);
                 
                String from = intent.getStringExtra("xmpp_from");
                String fromAddress = MessageUtils.resolveXmppAddress(activity, from);
                
                if (DebugLog.ENABLED) Log.e("jdoe", "OrtReceiver onReceive  "+encrypt + ";" + fromAddress);

                // The state is compared to enum ordinals, so reordering OtrEncryptStatus changes
                // which branch an incoming value takes.
                if (encrypt == OtrEncryptStatus.OTR_ENCRYPT_FAILURE.ordinal()) {
                    Toast.makeText(activity.appContext, activity.appContext.getResources().getString(R.string.em_otr_bulid_conversation_fail_text), Toast.LENGTH_LONG).show();
                    
                    // The session is ended through the script only while the rotation dialog is
                    // shown and the address resolved. A RemoteException is printed, and the dialog
                    // is still dismissed.
                    if (activity.rotationDialog != null) {
                        
                        if (fromAddress != null) {
                            try {
                                MmsApp.getXmppScript().endOtrSession(fromAddress);
                            } catch (RemoteException e) { 
                                e.printStackTrace();
                            }                        
                        }
                        
                        activity.rotationDialog.dismiss();
                    }
                    
                    if (fromAddress != null) {
                        activity.stopOtrSession(fromAddress, Boolean.TRUE);
                    }
                    
                } else if (encrypt == OtrEncryptStatus.OTR_ENCRYPT_SUCCESS.ordinal()) {
                    Toast.makeText(activity.appContext, activity.appContext.getResources().getString(R.string.em_otr_bulid_conversation_succeed_text), Toast.LENGTH_LONG).show();
                    
                    if (activity.rotationDialog != null) {
                        activity.rotationDialog.dismiss();
                    }
                    
                    if (activity.rotationDialog != null) {
                        activity.rotationDialog.dismiss();
                    }
                    
                    activity.titleBar.setEncrypOtrVisible(true);

                    try {
                        // If hasOtrKey throws, otrEstablished keeps its previous value.
                        activity.otrEstablished = MmsApp.getXmppScript().hasOtrKey(activity.otrAddress);
                        
                    } catch (RemoteException e) {
                        
                        e.printStackTrace();
                    }
                    
                    // false is turned into null, so on this path updateOtrButtons gets either true
                    // or null.
                    if (!activity.otrEstablished) {
                        activity.otrEstablished = null;
                    }
                    
                    activity.updateOtrButtons(activity.otrEstablished);
                    
                } else if (encrypt == OtrEncryptStatus.OTR_SESSION_NOTSUPPORT.ordinal()) {
                    Toast.makeText(activity.appContext, activity.appContext.getResources().getString(R.string.em_otr_bulid_conversation_fail_text), Toast.LENGTH_LONG).show();
                    if (activity.rotationDialog != null) {
                        activity.rotationDialog.dismiss();
                    }
                    activity.stopOtrSession(fromAddress, Boolean.TRUE);
                } else if (encrypt == OtrEncryptStatus.OTR_SESSION_FINISH.ordinal()) {
                    
                    // The activity closes only when its conversation says it should close when an
                    // OTR session ends.
                    if (activity.conversation.shouldFinishOnOtrEnd()) {
                        activity.finish();
                    }
                }
                
                break;
                
            default:
                
                break;
            }
        }
        
        
    }
    
}
