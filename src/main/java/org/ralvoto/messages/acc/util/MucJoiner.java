/*
 * Enters a chat room for a room jid: it resolves the room row id, submits the owner occupant info
 * to obtain a nickname, then opens either the profile setup screen or the room screen as a new
 * task. accJid, roomId and isLoggingIn are instance state shared by login and OpenAccActivity, so
 * the room id settled during login is what the room screen receives. When the XMPP service is
 * missing or not logged in, a dialog is shown instead.
 */
package org.ralvoto.messages.acc.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import mobi.ralvoto.dialog.DialogUtil;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.account.AccActivity;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.activity.AutoJoinAccActivity;
import org.ralvoto.messages.activity.PersonalInfoActivity;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public final class MucJoiner {
	private boolean isLoggingIn;
	private String accJid;
	public Context context = null;
	private long roomId;

	public MucJoiner(Context context) {
		this.context = context;
	}

	/**
	 * The message body is taken as the room jid and the message id as the room id.
	 */
	public final void loginFromInfo(ChatMessage message) {
		String eucId = message.getBody();
		this.login(eucId, message.getId());
	}

	public final void login(String accJid) {
		this.login(accJid, -1L);
	}

	public final void login(String accJid, long roomId) {
		String davStatus = null;
		if (DebugLog.DEBUG) {
			DebugLog.debug("ljx", "login accJid=" + accJid);
		}

		// A repeat call for the same jid while isLoggingIn is set returns at once; on the first
		// call accJid is null, but && stops before equals.
		if (this.isLoggingIn && this.accJid.equals(accJid)) {
			if (DebugLog.DEBUG) {
				DebugLog.debug("ljx",
						"mIsLogining   mAccJid.equals(accJid) return");
			}

			return;
		}

		this.accJid = accJid;
		this.roomId = roomId;
		IXMPPScript xmppscript = MmsApp.getXmppScript();

		try {
			isLoggingIn = true;
			if (xmppscript != null && xmppscript.isLoggedIn()) {
				// look up the room id when the caller did not pass one
				if (this.roomId <= 0) {
					this.roomId = MessageStore.getInstance(context)
							.getRoomIdByEucId(accJid);
				}

				String roomIdStr = String.valueOf(this.roomId);
				String eucId = this.accJid;
				MessageStore store = MessageStore.getInstance(context);
				// davStatus is still null here, so the owner occupant id comes from the store.
				String ownerOccupantId = TextUtils.isEmpty(davStatus) ? store
						.getOwnerOccupantId(roomIdStr) : davStatus;
				String nickname = XmppUtils.submitDavInfo(
						context.getApplicationContext(),
						ownerOccupantId,
						MessageUtils.getContactMessageCount(context, eucId,
								Long.parseLong(roomIdStr)));

				// Only an owner can enter the room directly; when roomId is -1, a chat room row is
				// inserted first and its new id is used.
				if (xmppscript.isRoomOwner(accJid)) {
					if (this.roomId == -1L) {
						ContentValues values = new ContentValues();
						values.put("euc_id", accJid);
						this.roomId = ContentUris.parseId(MessageStore
								.getInstance(context).insertChatRoomValues(values));
					}

					long contactId = MessageStore.getInstance(context)
							.getSelfOccupantRowId(this.roomId);

					// -1 means this room has no self occupant row, so PersonalInfoActivity gets
					// the jid, room id and nickname to create one.
					if (contactId == -1L) {
						Intent intent = new Intent(context,
								PersonalInfoActivity.class);
						intent.putExtra("mucJid", accJid);
						intent.putExtra("room_id", this.roomId);
						intent.putExtra("nick_id", nickname);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						try {
							// The room nickname is only changed when it differs from this
							// nickname.
							if (!nickname.equals(xmppscript
									.getRoomNickname(this.accJid))) {
								xmppscript.changeRoomNickname(accJid, nickname);
							}
							OpenAccActivity(context, accJid, nickname,
									contactId);
						} catch (Exception e) {
							OpenAccActivity(context, accJid,
									xmppscript.getRoomNickname(accJid),
									contactId);
						}
					}
				} else {
					Intent intent = new Intent(context,
							PersonalInfoActivity.class);
					intent.putExtra("mucJid", accJid);
					intent.putExtra("room_id", this.roomId);
					intent.putExtra("nick_id", nickname);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} else {
				DialogUtil.showDialog(
						context,
						context.getString(R.string.em_item_dialog_title),
						context.getResources().getString(
								R.string.em_item_dialog_content));
			}

			isLoggingIn = false;
		} catch (RemoteException remoteexception) {
			isLoggingIn = false;
			remoteexception.printStackTrace();
		}
	}

	/**
	 * Sends the roomId field rather than a parameter, so it relies on login having set it; when
	 * the host is AutoJoinAccActivity, that screen is finished.
	 */
	private void OpenAccActivity(Context context, String mucRoom,
			String nickname, long contactId) {
		Intent intent = new Intent(context, AccActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("xmpp_mucroom", mucRoom);
		intent.putExtra("xmpp_muc_nickname", nickname);
		intent.putExtra("room_id", roomId);
		intent.putExtra("contact_id", contactId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.context.startActivity(intent);

		if (this.context instanceof AutoJoinAccActivity) {
			((AutoJoinAccActivity) this.context).finish();
		}
	}
}
