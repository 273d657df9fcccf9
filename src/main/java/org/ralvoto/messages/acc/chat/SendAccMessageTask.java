/*
 * Background job that publishes a comment of the given message type to the server and reports the
 * outcome to the owning fragment's handler. On success it awards a score, posts message code 100,
 * builds a short preview of the content and sends it through the fragment's manager. When the
 * locally stored room is flagged deleted, it also calls the XMPP service and rewrites the
 * conversation snippet. A BADVER result posts 106; any other code, or no result at all, posts 101.
 */
package org.ralvoto.messages.acc.chat;

import android.content.res.Resources;
import android.os.RemoteException;
import android.text.TextUtils;

import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.MapResult;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

final class SendAccMessageTask implements Runnable {
	final String content;
	final RevelationFragment owner;
	final int messageType;
	
	SendAccMessageTask(RevelationFragment fragment, final int messageType,
			            final String text) {
		this.owner = fragment;
		this.messageType = messageType;
		this.content = text;
	}
	
	@Override
	public void run() {
		// The call blocks until the server answers, which is why the task runs as a Runnable; the
		// two zero arguments are passed as they stand.
		MapResult ret = XmppUtils.publishAccountComment(owner.context, AccountHelper.getUserName(owner.context), MessageUtils2.getEmail(owner.context), owner.occupantMd5Id, owner.accName, 
				0, 0, messageType, content);
		if (ret != null) {
		if (ret.getResultCode() == ResultCode.TYPE_OK) {
			if (owner.accListener != null) {
				// Positions above 10000 earn 1 point and the rest earn 20: position 10001 scores
				// 1, while position 5 scores 20.
				owner.accListener.countScore(owner.listPosition > 10000 ? 1 : 20);
			}
			owner.handler.sendEmptyMessage(100);
			// The preview defaults to the content itself; a geo URI is replaced by the location
			// label and type 16 by the file label, each with the attachment prefix added.
			String lastText = AttachmentCodec.withAttachmentPrefix(content);
			if (GeoLocator.isGeoUri(content)) {				
				lastText = AttachmentCodec.withAttachmentPrefix(owner.context.getResources().getString(R.string.em_message_type_location));
			} else if (messageType == 16) {
				lastText = AttachmentCodec.withAttachmentPrefix(owner.context.getResources().getString(R.string.em_message_type_file));
			}
			
			owner.accManager.sendTypedText(owner.eucId, lastText);
			MessageStore store = MessageStore.getInstance(owner.context);
			String chatRoomId = owner.eucId;
            ChatMessage chatRoom = null;
            // An empty eucId leaves chatRoom null, so the deleted-room branch below is skipped.
            if (!TextUtils.isEmpty(chatRoomId)) {
                long roomIdInt = store.getRoomIdByEucId(chatRoomId);
                chatRoom = store.getChatRoomSettings(roomIdInt);
            }
            if (chatRoom != null && chatRoom.isDeleted()) {
                IXMPPScript service = MmsApp.getXmppScript();
                if (service != null) {
                    try {
                        // The service is called only when logged in and a revelation id exists.
                        // Its RemoteException and missing-resource errors are printed and do not
                        // stop the snippet update.
                        if (service.isLoggedIn() && !TextUtils.isEmpty(owner.revelationId)) {
                            service.isMemberOf(owner.eucId, owner.getResources().getString(
                                    R.string.em_pubulished, owner.revelationId));
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
                MessageStore.getInstance(owner.context).updateConversationSnippet(owner.roomId,
                        owner.context.getString(R.string.em_acc_notif_new_revelation, lastText),
                        true);
                
            }
		} else if (ResultCode.TYPE_BADVER == ret.getResultCode()) {
			owner.handler.sendEmptyMessage(106);
		} else {
			owner.handler.sendEmptyMessage(101);
		}
		} else {
			owner.handler.sendEmptyMessage(101);

		}
	}


}
