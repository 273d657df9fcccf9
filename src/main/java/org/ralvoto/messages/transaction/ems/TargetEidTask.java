/*
 * Runs on the thread started by fetchTargetEid and resolves the recipient over the network:
 * eid-based requests ask for a phone number, others for the eid of preNumber. It reports back only
 * by posting to the sender's handler. Success posts what 10 with the request and result, an
 * eid-based error posts what 12 after copying preNumber into targetEid, and a null result or a
 * number-based error posts what 11 with the bare request. Other result codes post nothing.
 */
package org.ralvoto.messages.transaction.ems;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class TargetEidTask implements Runnable {
    final EmsMessageSender sender;
    final EmsRecipient request;
    final String clientId;
    /**
     * Holds the prePhoneNumber argument, which send() takes from MessageUtils2.getEmail.
     */
    final String userId;
    final String preNumber;
    final String resource;

    TargetEidTask(EmsMessageSender sender, EmsRecipient request, String clientId, String userId, String preNumber, String resource) {
        this.sender = sender;
        this.request = request;
        this.clientId = clientId;
        this.userId = userId;
        this.preNumber = preNumber;
        this.resource = resource;
    }

    @Override
    public final void run() {
        MapResult result;
        if (request.eidBased) {
            result = XmppUtils.getPhoneNumber(clientId, userId, preNumber, resource);
        } else {
            if (DebugLog.DEBUG)
                EmsMessageSender.logDebug("getTargetEid", " clientId=" + clientId + "  userId=" + userId + " preNumber=" + preNumber);
            result = XmppUtils.getRalvotoId(clientId, userId, preNumber, resource);
        }

        if (result == null) {
            // Logged even when debug logging is off.
            EmsMessageSender.logDebug("getTargetEid", "result=" + result);
            Message message = new Message();
            message.obj = request;
            message.what = 11;
            sender.handler.sendMessage(message);
        } else {
            if (DebugLog.DEBUG)
                EmsMessageSender.logDebug("getTargetEid", "result.getType()=" + result.getResultCode());

            // One map serves both message kinds: what 10 carries the keys data and result, and
            // what 12 carries only data.
            Map<String, Object> HashMap = new HashMap<String, Object>();
            switch (result.getResultCode()) {
                case TYPE_OK:
                    Message message = sender.handler.obtainMessage(10);
                    HashMap.put("data", request);
                    HashMap.put("result", result);
                    message.obj = HashMap;
                    message.sendToTarget();
                    break;
                case TYPE_ERROR:
                    if (request.eidBased) {
                        Message message1 = sender.handler.obtainMessage(12);
                        HashMap.put("data", request);
                        request.targetEid = preNumber;
                        message1.obj = HashMap;
                        message1.sendToTarget();
                    } else {
                        if (DebugLog.DEBUG)
                            EmsMessageSender.logDebug("getTargetEid", "TYPE_ERROR get result=" + result);

                        // The number is saved only on a first attempt (sent is false) and only
                        // when it is not a known account; expired-account refreshes from send()
                        // skip it.
                        if (!request.sent && !MessageUtils2.isKnownAccount(preNumber)) {
                            MessageStore.getInstance(sender.context).saveNumber(preNumber);
                        }

                        Message message2 = new Message();
                        message2.obj = request;
                        message2.what = 11;
                        sender.handler.sendMessage(message2);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
