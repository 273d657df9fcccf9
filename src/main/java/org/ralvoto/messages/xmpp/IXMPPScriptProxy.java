package org.ralvoto.messages.xmpp;

import java.util.List;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of IXMPPScript across processes: each call writes its arguments in the order
 * IXMPPScriptStub reads them and reads the reply the stub writes.
 */
final class IXMPPScriptProxy implements IXMPPScript {
	private static final String DESCRIPTOR = "org.ralvoto.messages.xmpp.IXMPPScript";

	private final IBinder mRemote;

	IXMPPScriptProxy(IBinder remote) {
		this.mRemote = remote;
	}

	public IBinder asBinder() {
		return mRemote;
	}

	public String getStatusMessage() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getStatusMessage, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean isConnected() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isConnected, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean isLoggedIn() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isLoggedIn, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void connect() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_connect, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void disconnect() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_disconnect, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void blockJid(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_blockJid, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void subscribeNode(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_subscribeNode, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public List getContactList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getContactList, data, reply, 0);
			reply.readException();
			result = reply.createStringArrayList();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean isContactOnline(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isContactOnline, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public String getRoomNickname(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getRoomNickname, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public List getRoomList() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getRoomList, data, reply, 0);
			reply.readException();
			result = reply.createTypedArrayList(RalvotoMUCRoomInfo.CREATOR);
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean removeRosterEntry(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_removeRosterEntry, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean isBlocked(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isBlocked, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean isAllowed(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isAllowed, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public int getOccupantsCount(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getOccupantsCount, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void destroyRoom(String roomJid, String reason) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			data.writeString(reason);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_destroyRoom, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void abortOtrAuth(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_abortOtrAuth, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void changeRoomSubject(String roomJid, String subject) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			data.writeString(subject);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_changeRoomSubject, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startOtrSession(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_startOtrSession, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean hasOtrKey(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_hasOtrKey, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void joinRoom(String roomJid, String nickname, String password) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			data.writeString(nickname);
			data.writeString(password);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_joinRoom, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void changeRoomNickname(String jid, String nickname) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			data.writeString(nickname);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_changeRoomNickname, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendFile(String targetJid, String path, int dbId, boolean isGroupFile, String groupRecipients) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(targetJid);
			data.writeString(path);
			data.writeInt(dbId);
			data.writeInt(isGroupFile ? 1 : 0);
			data.writeString(groupRecipients);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_sendFile, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendMessage(String to, String text, int dbId, String nodeId, boolean transform) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(to);
			data.writeString(text);
			data.writeInt(dbId);
			data.writeString(nodeId);
			data.writeInt(transform ? 1 : 0);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_sendMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendMucPrivateMessage(String jid, String text, int dbId, String subject) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			data.writeString(text);
			data.writeInt(dbId);
			data.writeString(subject);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_sendMucPrivateMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendMucMessage(String roomJid, String text, int dbId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			data.writeString(text);
			data.writeInt(dbId);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_sendMucMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public int login(String jid, String password, String resource, boolean retry) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		int result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			data.writeString(password);
			data.writeString(resource);
			data.writeInt(retry ? 1 : 0);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_login, data, reply, 0);
			reply.readException();
			result = reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void renameContactGroup(String contactGroup, String fromName, String toName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(contactGroup);
			data.writeString(fromName);
			data.writeString(toName);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_renameContactGroup, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void updateRoomInfo(String toJid, RalvotoMUCRoomInfo roomInfo, List list) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(toJid);
			if (roomInfo != null) {
				data.writeInt(1);
				roomInfo.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			data.writeStringList(list);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_updateRoomInfo, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void deleteRoom(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_deleteRoom, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void kickParticipant(String occupantJid, String reason) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(occupantJid);
			data.writeString(reason);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_kickParticipant, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void startOtrAuth(String jid, String question, String answer) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			data.writeString(question);
			data.writeString(answer);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_startOtrAuth, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void respondOtrAuth(String jid, String question, String answer, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			data.writeString(question);
			data.writeString(answer);
			data.writeInt(type);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_respondOtrAuth, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setDisplayed(String jid, String messageId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			data.writeString(messageId);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_setDisplayed, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public RalvotoMUCRoomInfo getRoomInfo(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		RalvotoMUCRoomInfo result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getRoomInfo, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0 ? (RalvotoMUCRoomInfo) RalvotoMUCRoomInfo.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean isRoomOwner(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isRoomOwner, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public boolean isRoomJoined(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isRoomJoined, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void endOtrSession(String jid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(jid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_endOtrSession, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void createRoom(RalvotoMUCRoomInfo roomInfo) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			if (roomInfo != null) {
				data.writeInt(1);
				roomInfo.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			mRemote.transact(IXMPPScriptStub.TRANSACTION_createRoom, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public RalvotoMUCUserInfo getUserInfo(String roomJid, String nickName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		RalvotoMUCUserInfo result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			data.writeString(nickName);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getUserInfo, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0 ? (RalvotoMUCUserInfo) RalvotoMUCUserInfo.CREATOR.createFromParcel(reply) : null;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public List getRoomOwners(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getRoomOwners, data, reply, 0);
			reply.readException();
			result = reply.createStringArrayList();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public List getRoomMembers(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		List result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getRoomMembers, data, reply, 0);
			reply.readException();
			result = reply.createStringArrayList();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void leaveRoom(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_leaveRoom, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public boolean isMemberOf(String roomJid, String nickName) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		boolean result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			data.writeString(nickName);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_isMemberOf, data, reply, 0);
			reply.readException();
			result = reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void sendRoomInvite(String roomJid, String inviter, String reason, String password) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			data.writeString(inviter);
			data.writeString(reason);
			data.writeString(password);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_sendRoomInvite, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void sendGroupMessage(List addresses, String text, int dbId, String senderId) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeStringList(addresses);
			data.writeString(text);
			data.writeInt(dbId);
			data.writeString(senderId);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_sendGroupMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public String getRoomSubject(String roomJid) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(roomJid);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getRoomSubject, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public String getAccountJid() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getAccountJid, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public String getNickname() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		String result;
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_getNickname, data, reply, 0);
			reply.readException();
			result = reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
		return result;
	}

	public void pauseMessage(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(id);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_pauseMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void cancelMessage(int id) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(id);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_cancelMessage, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public void setAutoJoin(boolean autoJoin, int type) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(autoJoin ? 1 : 0);
			data.writeInt(type);
			mRemote.transact(IXMPPScriptStub.TRANSACTION_setAutoJoin, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
