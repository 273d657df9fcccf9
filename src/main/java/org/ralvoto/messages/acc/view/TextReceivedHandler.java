/*
 * Receives translation results on the handler's thread. For what 4 it reads the record id and text
 * from the bundle and shows the text on the owner only if the owner still displays that record.
 * The bundle keys match the Message that TranslateRunnable sends.
 */
package org.ralvoto.messages.acc.view;

import android.os.Bundle;
import android.os.Message;

final class TextReceivedHandler extends ListItemHolder
{

    TextReceivedHandler(AccPrivateMessageListItem accPrivateItem, AccPrivateMessageListItem holderItem)
    {
        super(holderItem);
        owner = accPrivateItem;
    }

    public final void handleMessage(Message msg)
    {
    	// The object held by the ListItemHolder base only gates handling; the text goes to the
    	// item passed as owner.
    	AccPrivateMessageListItem item = (AccPrivateMessageListItem)getObject();
        if(item != null){
        	 switch(msg.what)
             {
             default:
                 break;
             case 4: // '\004'
             {
                 Bundle bundle = msg.getData();
                 if(bundle != null)
                 {
                     long l = bundle.getLong("recordId");
                     String s = bundle.getString("text");
                     // A view rebound to another message in the meantime has a different msgId, so
                     // the late result is dropped.
                     if(owner.getMessageItem().msgId == l)
                         owner.showTranslateText(s);
                 }
                 break;
             }
             }
        }
       
    }

    final AccPrivateMessageListItem owner;
}
