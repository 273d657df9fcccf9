/*
 * Handles key-export results for a key list item based on arg1. A value of 1 shares the item's
 * public key, 2 and 3 only log, and any other value is ignored.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;

import org.ralvoto.messages.util.DebugLog;

final class ExportKeyHandler extends ItemHandler {

    final PGPKeyListItem listItem;

    ExportKeyHandler(PGPKeyListItem listItem1, PGPKeyListItem listItem2) {
        super(listItem2);
        listItem = listItem1;
    }

    @Override
    public final void handleMessage(Message message) {
        // Reads the item passed to the base constructor through getObject, not the listItem field.
        // A null result drops the message.
        PGPKeyListItem listItem1 = (PGPKeyListItem) getObject();
        if (listItem1 == null) {
            return;
        }
        switch (message.arg1) {
        	case 1:
                if(DebugLog.enabled)DebugLog.log("ppp", "exportPublicKeyforShare export key ok");
        		listItem1.sharePublicKey();
        		break;
        	case 2:
                if(DebugLog.enabled)DebugLog.log("ppp", "exportPublicKeyforShare export key MESSAGE_EXCEPTION");
        		break;

        	case 3:
                if(DebugLog.enabled)DebugLog.log("ppp", "exportPublicKeyforShare export key MESSAGE_UPDATE_PROGRESS");
        		break;
        	default:
        		break;
        }
        return;
    }
}
