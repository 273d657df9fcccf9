/*
 * Fetches extended account info for one address on a background thread and turns it into a chat
 * room record. On success it stores the record through MessageStore and posts it to the list
 * item's callback handler with what 4. On a null or non-OK result it posts an empty message with
 * what 5.
 */
package org.ralvoto.messages.ui;

import android.os.Message;

import java.util.HashMap;

import cn.belrotor.client.ClientInfo;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;

final class AccountFetchThread extends Thread {

	final MessageNoticeListItem listItem;
	private final String address;

	public AccountFetchThread(final MessageNoticeListItem messageNoticeListItem,
			final String address) {
		super();
		this.listItem = messageNoticeListItem;
		this.address = address;
	}

	@Override
	public final void run() {
		super.run();
		MapResult result = XmppUtils.getAccountExtInfo(this.listItem.context,
				ClientInfo.getClientId(this.listItem.context), this.address);
		if (result != null && ResultCode.TYPE_OK == result.getResultCode()) {
			String from = result.getMessage();
			// The cast is unchecked, so a map of another class throws ClassCastException. A
			// missing key leaves that field null.
			HashMap<String, Object> extMaps = (HashMap<String, Object>) result
					.getMap();
			// The description becomes the recipient and the display name goes into the jid field.
			// The body holds the chatroom jid, which MessageNoticeHandler's case 4 compares with
			// the notice's account.
			final String to = (String) extMaps.get("xmpp_acc_desc");
			final String name = (String) extMaps.get("xmpp_acc_displayname");
			ChatMessage msgRoom = new ChatMessage();
			msgRoom.setBody(XmppUtils.toChatroomJid(this.address));
			msgRoom.setJid(name);
			msgRoom.setFrom(from);
			msgRoom.setTo(to);

			// save account ...
			MessageStore.getInstance(this.listItem.context).insertChatRoom(msgRoom);

			Message msgChatRoom = new Message();
			msgChatRoom.obj = msgRoom;
			msgChatRoom.what = 4;
			this.listItem.callback.sendMessage(msgChatRoom);

			// The pending entry is removed only on success, so a failed address stays in
			// excludedIds.
			MessageListAdapter.excludedIds.remove(this.address);
		} else {
			Message msg = new Message();
			msg.what = 5;
			this.listItem.callback.sendMessage(msg);
		}
	}
}
