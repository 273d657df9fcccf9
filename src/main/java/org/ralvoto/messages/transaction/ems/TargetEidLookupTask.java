/*
 * Runs a target-eid lookup for one recipient and routes the outcome back to SendFileService. A
 * TYPE_OK result is handed to postLookupResult together with the recipient. A TYPE_ERROR or null
 * result falls back to executeSendEmsToNotifDownload, and any other code does nothing.
 */
package org.ralvoto.messages.transaction.ems;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.XmppUtils;

final class TargetEidLookupTask implements Runnable {
    final SendFileService service;
    final String number;
    final String account;
    final String cid;
    final String jid;
    final EmsRecipient recipient;

    TargetEidLookupTask(SendFileService service,
            String number, String account, String cid, String jid, EmsRecipient recipient) {
        this.service = service;
        this.number = number;
        this.account = account;
        this.cid = cid;
        this.jid = jid;
        this.recipient = recipient;
    }

    @Override
    public final void run() {
        // number, account, cid and jid go to the query as given; the recipient is only passed on
        // to the service.
        MapResult result = XmppUtils.queryTargetEid(number, account, cid, jid);
        if(result != null){
            if (DebugLog.enabled)
                SendFileService.logDebug("getTargetEid", "result.getType()=" + result.getResultCode());
            switch (result.getResultCode()) {
            case TYPE_OK : {
                //on success, send file and message with eid
                service.postLookupResult(recipient, result);
                break;
            } case TYPE_ERROR : {
                if (DebugLog.enabled)
                    SendFileService.logDebug("getTargetEidForNotifDownloadFile", "TYPE_ERROR get result=" + result);
                service.executeSendEmsToNotifDownload(recipient);
                break;
            }
            default:
                break;
            }
        }
        else{
            //if get eid error, just send to number
            service.executeSendEmsToNotifDownload(recipient);
        }
    }
}
