/*
 * Handles the outcomes of a recipient's id lookup and decides how that recipient's message goes
 * out. A message carries either an EmsRecipient itself or a map holding one under "data" and the
 * lookup MapResult under "result". msg.what picks the action: the sender executes the send or
 * stores send records, the files go to the XMPP sender, the composer is filled for SMS, or an
 * outgoing row is stored. A failed lookup is not handled in place but re-posted as message 12
 * through sender.handler, and case 12 sends without the found id.
 */
package org.ralvoto.messages.transaction.ems;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import cn.belrotor.ioslikeui.display.WeakHandler;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;

final class EidResultHandler extends WeakHandler {
    public EidResultHandler(EmsMessageSender service) {
        super(service);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // getObject() gives the sender passed to the constructor. When it comes back null, the
        // message is dropped without any action.
        EmsMessageSender sender = (EmsMessageSender)getObject();
        if (sender != null) {
            switch (msg.what) {
            case 10: { // HANDLER_GET_EID_RESULT_OK
                if (DebugLog.enabled)
                    EmsMessageSender.logDebug("handleMessage", "1 HANDLER_GET_EID_RESULT_OK");
                // Message 10 carries a map: "data" holds the EmsRecipient and "result" the
                // MapResult of the lookup.
                HashMap<String, Object> eidTaskMap = (HashMap<String, Object>)msg.obj;
                EmsRecipient recipient =(EmsRecipient)eidTaskMap.get("data");
                MapResult result = (MapResult) eidTaskMap.get("result");
                switch (result.getResultCode()) {
                case TYPE_OK : {
                    // put targetEid into send records
                    Map<String, String> map = result.getMap();
                    // Each entry overwrites the same fields, so with several entries only the last
                    // one is kept. For an eid-based recipient the key becomes targetCid and the
                    // value normalizedNumber. Otherwise the key becomes targetEid and the value
                    // targetCid, e.g. {"e1":"c1"} sets targetEid "e1" and targetCid "c1".
                    for (Map.Entry<String, String> m : map.entrySet()) {
                        if(recipient.eidBased){
                            recipient.targetCid = m.getKey();
                            recipient.normalizedNumber = m.getValue();
                        }
                        else{
                            recipient.targetEid = m.getKey();
                            recipient.targetCid = m.getValue();
                        }
                    }
                    // the rows were stored by send(); they go out now, and the found id is kept
                    sender.executeSend(recipient, true);
                    break;
                } case TYPE_ERROR : {
                    //when get eid result error, execute the send task directly.
                    Message eidResultErrorMsg = sender.handler.obtainMessage(12);
                    // The map is passed on unchanged, so case 12 reads the recipient from "data"
                    // the same way.
                    eidResultErrorMsg.obj = eidTaskMap;
                    eidResultErrorMsg.sendToTarget();
                    break;
                }
                // Result codes other than TYPE_OK and TYPE_ERROR are ignored here.
                default:
                    break;
                }
                break;
            } case 13: { // HANDLER_IS_NOT_BIND_NUMBER
                // Message 13 carries the recipient itself, not a map.
                EmsRecipient recipient = (EmsRecipient)msg.obj;
                EmsMessageSender.logDebug("handleMessage", "2 HANDLER_IS_NOT_BIND_NUMBER file=" + recipient.attachments);
                // With attachments, the files go to the XMPP sender as offline files for the plain
                // number. Text-only messages are handled below.
                if(recipient.attachments != null){
                    sender.xmppSender.sendOfflineFiles(recipient.number, recipient.attachments, recipient.threadId, recipient.privacyType);
                }
                else{
                    // Takes the number of the first contact in the list, so the list must hold at
                    // least one Contact.
                    String fname = ((Contact) recipient.contact.get(0)).getNumber();
                    // When that number is usable and the device can send SMS, the text and number
                    // are put into the composer instead of storing a row. Otherwise an outgoing
                    // row is stored with emessageStatus true and type 1, addressed by the eid for
                    // eid-based recipients and by the number otherwise.
                    if(!MessageUtils.isEmptyOrZeroPrefix(fname) && MessageUtils2.hasSmsCapability(sender.context)){
                        recipient.composer.setText((CharSequence) recipient.text);
                        recipient.composer.setNumber(fname);
                    }
                    else{
                        sender.messageStore.insertEmessageRecord(recipient.threadId, recipient.eidBased?recipient.targetEid:recipient.number,
                                recipient.text, null, "", recipient.targetEid, true, 1, recipient.privacyType);
                    }
                }
                break;
            } case 11: { // HANDLER_NOT_BIND_EID
                EmsRecipient recipient = (EmsRecipient)msg.obj;
                if (DebugLog.enabled)
                    EmsMessageSender.logDebug("handleMessage", "3 HANDLER_NOT_BIND_EID file=" + recipient.attachments + " --- " + recipient.account);
                // Message 11: a recipient with an account gets its send records stored, and one
                // without is sent at once with false.
                if(recipient.account != null){
                    sender.insertSendRecords(recipient);
                }
                else{
                    sender.executeSend(recipient, false);
                }
                break;
            } case 12: { // HANDLER_GET_EID_RESULT_ERROR
                //when get eid result error, just send anyway.
                if (DebugLog.enabled)
                    EmsMessageSender.logDebug("handleMessage", "4 HANDLER_GET_EID_RESULT_ERROR");
                // Same map layout as message 10, so a TYPE_ERROR result re-posted from case 10 is
                // read the same way here.
                HashMap<String, Object> obj = (HashMap<String, Object>)msg.obj;
                EmsRecipient recipient = (EmsRecipient)obj.get("data");
                sender.executeSend(recipient, false);
                break;
            }
            default:
                break;
            }
        }
    }
}
