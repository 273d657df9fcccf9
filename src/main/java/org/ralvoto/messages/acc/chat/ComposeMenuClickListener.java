/*
 * Handles the selection from the message menu that showMessageMenu opens for one failed or pending
 * item. Only which value 1, the retry entry, does anything, and it resends through the fragment's
 * sender.
 */
package org.ralvoto.messages.acc.chat;

import android.content.DialogInterface;

import org.ralvoto.messages.acc.model.OfflineFileRowItem;
import org.ralvoto.messages.xmpp.GeoLocator;

final class ComposeMenuClickListener implements DialogInterface.OnClickListener {

	final ComposeFragment fragment;
	
	final OfflineFileRowItem conversation;
	
	ComposeMenuClickListener(ComposeFragment composeFragment, OfflineFileRowItem offlineFileRowItem) {
		this.fragment = composeFragment;
		this.conversation = offlineFileRowItem;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 1:
			
			// A geo URI is resent as room content using the item's text; any other item resends
			// its original text as a chat message with the room's encrypted flag.
			if( GeoLocator.isGeoUri(conversation.originalText) ) {
				fragment.sender.sendRoomContent(fragment.address, fragment.roomId, fragment.accountId, conversation.text);
			} else {
				// 失败之后的消息重送
				fragment.sender.sendChatMessage(fragment.address, fragment.roomId, fragment.accountId,
						conversation.originalText, fragment.encrypted);
			}
			
			break;

		default:
			break;
		}
		
	}

}
