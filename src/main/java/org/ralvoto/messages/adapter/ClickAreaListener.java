/*
 * Handles a click on a key list item's click area by storing that item's key ring timestamp as the
 * default master key id and then sending message 10004 to the item's handler.
 */
package org.ralvoto.messages.adapter;

import android.os.Message;
import android.view.View;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils2;

final class ClickAreaListener implements android.view.View.OnClickListener {
    final PGPKeyListItem listItem;

    ClickAreaListener(PGPKeyListItem pGPKeyListItem) {
        listItem = pGPKeyListItem;
    }

    @Override
    public final void onClick(View view) {
        long l = MessageUtils2.getDefaultMasterKeyId(listItem.context);
        long l1 = listItem.keyRing.timestamp;
        // A stored id of zero always leads to a save, and clicking the key that is already the
        // default sends nothing.
        if ((l == 0L) || (l != l1)) {
    		MessageUtils2.setDefaultMasterKeyId(listItem.context, l1);
            if(DebugLog.enabled) { DebugLog.log("PGPKeyListItem", "onClick for mClickArea"); }
    		// tell the item's handler that the default key changed
    		final Message msg = new Message();
    		msg.what = 10004;
    		listItem.handler.sendMessage(msg);
        }
    }
}
