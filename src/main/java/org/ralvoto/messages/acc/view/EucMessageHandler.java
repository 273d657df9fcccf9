/*
 * Handler for translation results shown on a list item. A message with what 4 carries a Bundle
 * holding recordId and text, in the form EucTranslateTask sends. The translation is shown only
 * when the item's current msgId equals recordId. Every other what code is ignored.
 */
package org.ralvoto.messages.acc.view;

import android.os.Bundle;
import android.os.Message;

final class EucMessageHandler extends EucItemBase {

    EucMessageHandler(
    		EucMessageListItem eucmessagelistitem,
    		EucMessageListItem eucmessagelistitem1
    )
    {
        super(eucmessagelistitem1);
        item = eucmessagelistitem;
    }

    @Override
    public final void handleMessage(Message message)
    {
        EucMessageListItem eucmessagelistitem = 
        		(EucMessageListItem)getObject();
        // If getObject from EucItemBase returns null, every message is dropped, whatever its what
        // code.
        if(eucmessagelistitem != null){
            switch(message.what){
            default:
                break;
                
            case 4:
            	Bundle bundle = message.getData();
                if(bundle != null)
                {
                    long l = bundle.getLong("recordId");
                    String s = bundle.getString("text");
                    // A result whose recordId differs from the item's current msgId is discarded
                    // rather than shown on the wrong message.
                    if(item.getMessageItem().msgId == l)
                    	item.showTranslation(s);
                }
                break;
            }
        }
    }

    private final EucMessageListItem item;
}
