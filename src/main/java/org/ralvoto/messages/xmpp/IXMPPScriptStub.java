/*
 * Receiving side of the IXMPPScript binder interface, with the interface methods left to a
 * subclass. The constructor attaches this object under the descriptor
 * "org.ralvoto.messages.xmpp.IXMPPScript". onTransact maps each incoming transaction code to one
 * method: it checks the descriptor, reads the arguments from data in a fixed order, calls the
 * method, and writes a no-exception header plus any result into reply. Callers enter through
 * asInterface, which returns this object directly within one process and a proxy otherwise.
 */
package org.ralvoto.messages.xmpp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public abstract class IXMPPScriptStub extends Binder implements IXMPPScript {
	/**
	 * Wire codes, one per method. They start at 1, the value of IBinder.FIRST_CALL_TRANSACTION,
	 * and the sending side must use the same number for each method, so renumbering breaks
	 * existing callers. The numbering does not follow the interface's declaration order.
	 */
	static final int TRANSACTION_sendMessage = 1;
	static final int TRANSACTION_sendGroupMessage = 2;
	static final int TRANSACTION_sendFile = 3;
	static final int TRANSACTION_pauseMessage = 4;
	static final int TRANSACTION_cancelMessage = 5;
	static final int TRANSACTION_login = 6;
	static final int TRANSACTION_getStatusMessage = 7;
	static final int TRANSACTION_isConnected = 8;
	static final int TRANSACTION_isLoggedIn = 9;
	static final int TRANSACTION_connect = 10;
	static final int TRANSACTION_setAutoJoin = 11;
	static final int TRANSACTION_blockJid = 12;
	static final int TRANSACTION_disconnect = 13;
	static final int TRANSACTION_destroyRoom = 14;
	static final int TRANSACTION_subscribeNode = 15;
	static final int TRANSACTION_abortOtrAuth = 16;
	static final int TRANSACTION_startOtrSession = 17;
	static final int TRANSACTION_isContactOnline = 18;
	static final int TRANSACTION_joinRoom = 19;
	static final int TRANSACTION_respondOtrAuth = 20;
	static final int TRANSACTION_deleteRoom = 21;
	static final int TRANSACTION_removeRosterEntry = 22;
	static final int TRANSACTION_getAccountJid = 23;
	static final int TRANSACTION_getRoomNickname = 24;
	static final int TRANSACTION_getRoomList = 25;
	static final int TRANSACTION_getRoomInfo = 26;
	static final int TRANSACTION_createRoom = 27;
	static final int TRANSACTION_updateRoomInfo = 28;
	static final int TRANSACTION_changeRoomSubject = 29;
	static final int TRANSACTION_getNickname = 30;
	static final int TRANSACTION_changeRoomNickname = 31;
	static final int TRANSACTION_kickParticipant = 32;
	static final int TRANSACTION_setDisplayed = 33;
	static final int TRANSACTION_renameContactGroup = 34;
	static final int TRANSACTION_isBlocked = 35;
	static final int TRANSACTION_getRoomSubject = 36;
	static final int TRANSACTION_leaveRoom = 37;
	static final int TRANSACTION_getOccupantsCount = 38;
	static final int TRANSACTION_getRoomOwners = 39;
	static final int TRANSACTION_getUserInfo = 40;
	static final int TRANSACTION_getRoomMembers = 41;
	static final int TRANSACTION_isAllowed = 42;
	static final int TRANSACTION_sendMucMessage = 43;
	static final int TRANSACTION_sendMucPrivateMessage = 44;
	static final int TRANSACTION_hasOtrKey = 45;
	static final int TRANSACTION_sendRoomInvite = 46;
	static final int TRANSACTION_startOtrAuth = 47;
	static final int TRANSACTION_getContactList = 48;
	static final int TRANSACTION_isMemberOf = 49;
	static final int TRANSACTION_isRoomOwner = 50;
	static final int TRANSACTION_isRoomJoined = 51;
	static final int TRANSACTION_endOtrSession = 52;

	/**
	 * attachInterface registers this object under the descriptor. queryLocalInterface in the same
	 * process then finds it, and asInterface can skip the proxy.
	 */
	public IXMPPScriptStub() {
		this.attachInterface(this, "org.ralvoto.messages.xmpp.IXMPPScript");
	}

	/**
	 * Returns null for a null binder. If the binder lives in this process, it returns the object
	 * itself; otherwise it returns a new IXMPPScriptProxy wrapping the binder. Either way the
	 * caller gets an IXMPPScript.
	 */
	public static IXMPPScript asInterface(IBinder binder) {
		if (binder == null)
			return null;
		IInterface intf = binder.queryLocalInterface("org.ralvoto.messages.xmpp.IXMPPScript");
		// The instanceof check guards against an unrelated interface registered under the same
		// descriptor string.
		if (intf != null && (intf instanceof IXMPPScript))
			return (IXMPPScript) intf;
		return new IXMPPScriptProxy(binder);
	}

	public IBinder asBinder() {
		return this;
	}

	/**
	 * Each case checks the descriptor token, reads the arguments in the exact order the sender
	 * wrote them, calls the subclass method, and writes writeNoException before any result.
	 * Reading out of order shifts every later value. Returning true marks the call as handled.
	 */
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answers a descriptor query with the interface name. This system code lies outside the 1
		// to 52 range used below.
		case IBinder.INTERFACE_TRANSACTION:
			reply.writeString("org.ralvoto.messages.xmpp.IXMPPScript");
			return true;
		case TRANSACTION_getStatusMessage: {
			// enforceInterface throws SecurityException when the parcel's token names a different
			// interface, so the call never reaches the method.
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String result = this.getStatusMessage();
			// The no-exception header must precede the result, since the reader checks it first.
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_isConnected: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			boolean b_result = this.isConnected();
			reply.writeNoException();
			// Booleans go out as 1 or 0 ints, and every boolean-returning case below does the
			// same.
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_isLoggedIn: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			boolean b_result = this.isLoggedIn();
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_connect: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			this.connect();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_disconnect: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			this.disconnect();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_blockJid: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			// readString may yield null, which is passed on unchanged; the same holds for every
			// string argument below.
			String _arg0_STRING = data.readString();
			this.blockJid(_arg0_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_subscribeNode: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			this.subscribeNode(_arg0_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getContactList: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			List result = this.getContactList();
			reply.writeNoException();
			// writeStringList writes the size followed by each element, so every element must be a
			// String.
			reply.writeStringList(result);
			return true;
		}
		case TRANSACTION_isContactOnline: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			boolean b_result = this.isContactOnline(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_getRoomNickname: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String result = this.getRoomNickname(_arg0_STRING);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getRoomList: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			List result = this.getRoomList();
			reply.writeNoException();
			// writeTypedList calls writeToParcel on each element, so this list must hold
			// Parcelables, unlike the string lists of getContactList.
			reply.writeTypedList(result);
			return true;
		}
		case TRANSACTION_removeRosterEntry: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			boolean b_result = this.removeRosterEntry(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_isBlocked: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			boolean b_result = this.isBlocked(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_isAllowed: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			boolean b_result = this.isAllowed(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_getOccupantsCount: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			int i_result = this.getOccupantsCount(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt(i_result);
			return true;
		}
		case TRANSACTION_destroyRoom: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			this.destroyRoom(_arg0_STRING, _arg1_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_abortOtrAuth: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			this.abortOtrAuth(_arg0_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_changeRoomSubject: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			this.changeRoomSubject(_arg0_STRING, _arg1_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startOtrSession: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			this.startOtrSession(_arg0_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_hasOtrKey: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			boolean b_result = this.hasOtrKey(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_joinRoom: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			String _arg2_STRING = data.readString();
			this.joinRoom(_arg0_STRING, _arg1_STRING, _arg2_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_changeRoomNickname: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			this.changeRoomNickname(_arg0_STRING, _arg1_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendFile: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			// Values are read as string, string, int, flag, string, in sendFile's parameter order.
			int i_arg0 = data.readInt();
			// Any non-zero int decodes as true: 2 gives true and 0 gives false.
			boolean _arg3_BOOL = (0 != data.readInt());
			String _arg4_STRING = data.readString();
			this.sendFile(_arg0_STRING, _arg1_STRING, i_arg0, _arg3_BOOL, _arg4_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMessage: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			int i_arg0 = data.readInt();
			String _arg3_STRING = data.readString();
			boolean _arg4_BOOL = (0 != data.readInt());
			this.sendMessage(_arg0_STRING, _arg1_STRING, i_arg0, _arg3_STRING, _arg4_BOOL);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMucPrivateMessage: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			// The first three reads are the same as in sendMessage, followed by one string and no
			// flag.
			int i_arg0 = data.readInt();
			String _arg3_STRING = data.readString();
			this.sendMucPrivateMessage(_arg0_STRING, _arg1_STRING, i_arg0, _arg3_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendMucMessage: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			int i_arg0 = data.readInt();
			this.sendMucMessage(_arg0_STRING, _arg1_STRING, i_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_login: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			String _arg2_STRING = data.readString();
			boolean _arg3_BOOL = (0 != data.readInt());
			int i_result = this.login(_arg0_STRING, _arg1_STRING, _arg2_STRING, _arg3_BOOL);
			reply.writeNoException();
			reply.writeInt(i_result);
			return true;
		}
		case TRANSACTION_renameContactGroup: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			String _arg2_STRING = data.readString();
			this.renameContactGroup(_arg0_STRING, _arg1_STRING, _arg2_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_updateRoomInfo: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			RalvotoMUCRoomInfo _arg1;
			// A leading 0 means the sender passed null room info. Any other value means a parcel
			// follows, decoded by RalvotoMUCRoomInfo.CREATOR, which must consume exactly the
			// fields that were written.
			if ((0 == data.readInt())) {
				_arg1 = null;
			} else {
				_arg1 = ((RalvotoMUCRoomInfo) RalvotoMUCRoomInfo.CREATOR.createFromParcel(data));
			}
			// createStringArrayList builds a new ArrayList from the parcel, read only after the
			// room info has been consumed.
			List _arg2 = data.createStringArrayList();
			this.updateRoomInfo(_arg0_STRING, _arg1, _arg2);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_deleteRoom: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			this.deleteRoom(_arg0_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_kickParticipant: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			this.kickParticipant(_arg0_STRING, _arg1_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_startOtrAuth: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			String _arg2_STRING = data.readString();
			this.startOtrAuth(_arg0_STRING, _arg1_STRING, _arg2_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_respondOtrAuth: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			String _arg2_STRING = data.readString();
			// The int type is read after the three strings, matching the parameter order.
			int i_arg0 = data.readInt();
			this.respondOtrAuth(_arg0_STRING, _arg1_STRING, _arg2_STRING, i_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setDisplayed: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			this.setDisplayed(_arg0_STRING, _arg1_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getRoomInfo: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			RalvotoMUCRoomInfo result = this.getRoomInfo(_arg0_STRING);
			reply.writeNoException();
			// A 1 flag followed by the parcel marks a room, and a 0 alone marks null.
			// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel the object is a return value.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_isRoomOwner: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			boolean b_result = this.isRoomOwner(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_isRoomJoined: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			boolean b_result = this.isRoomJoined(_arg0_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_endOtrSession: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			this.endOtrSession(_arg0_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_createRoom: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			RalvotoMUCRoomInfo _arg0;
			// Uses the same presence-flag layout as updateRoomInfo, but here the room info is the
			// only argument.
			if ((0 == data.readInt())) {
				_arg0 = null;
			} else {
				_arg0 = ((RalvotoMUCRoomInfo) RalvotoMUCRoomInfo.CREATOR.createFromParcel(data));
			}
			this.createRoom(_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getUserInfo: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			RalvotoMUCUserInfo result = this.getUserInfo(_arg0_STRING, _arg1_STRING);
			reply.writeNoException();
			// Null user info is signalled by a 0 flag, as in getRoomInfo.
			if (result != null) {
				reply.writeInt(1);
				result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
			} else {
				reply.writeInt(0);
			}
			return true;
		}
		case TRANSACTION_getRoomOwners: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			List result = this.getRoomOwners(_arg0_STRING);
			reply.writeNoException();
			// Owners and members both return string lists, written the same way as in
			// getContactList.
			reply.writeStringList(result);
			return true;
		}
		case TRANSACTION_getRoomMembers: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			List result = this.getRoomMembers(_arg0_STRING);
			reply.writeNoException();
			reply.writeStringList(result);
			return true;
		}
		case TRANSACTION_leaveRoom: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			this.leaveRoom(_arg0_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_isMemberOf: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			boolean b_result = this.isMemberOf(_arg0_STRING, _arg1_STRING);
			reply.writeNoException();
			reply.writeInt((b_result ? 1 : 0));
			return true;
		}
		case TRANSACTION_sendRoomInvite: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			// Four strings in parameter order: room, inviter, reason, password.
			String _arg0_STRING = data.readString();
			String _arg1_STRING = data.readString();
			String _arg2_STRING = data.readString();
			String _arg3_STRING = data.readString();
			this.sendRoomInvite(_arg0_STRING, _arg1_STRING, _arg2_STRING, _arg3_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_sendGroupMessage: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			// The address list comes first and is rebuilt as a new ArrayList of strings before the
			// text, id and sender are read.
			List _arg0 = data.createStringArrayList();
			String _arg1_STRING = data.readString();
			int i_arg0 = data.readInt();
			String _arg3_STRING = data.readString();
			this.sendGroupMessage(_arg0, _arg1_STRING, i_arg0, _arg3_STRING);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getRoomSubject: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String _arg0_STRING = data.readString();
			String result = this.getRoomSubject(_arg0_STRING);
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getAccountJid: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String result = this.getAccountJid();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getNickname: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			String result = this.getNickname();
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_pauseMessage: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			// pauseMessage and cancelMessage take only an int id, read with readInt.
			int i_arg0 = data.readInt();
			this.pauseMessage(i_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_cancelMessage: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			int i_arg0 = data.readInt();
			this.cancelMessage(i_arg0);
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_setAutoJoin: {
			data.enforceInterface("org.ralvoto.messages.xmpp.IXMPPScript");
			// The flag comes first here, before the int, the reverse of the message cases.
			boolean _arg0_BOOL = (0 != data.readInt());
			int i_arg1 = data.readInt();
			this.setAutoJoin(_arg0_BOOL, i_arg1);
			reply.writeNoException();
			return true;
		}
		}
		// Codes not listed here go to Binder.onTransact, which handles the standard system codes
		// and returns false for the rest.
		return super.onTransact(code, data, reply, flags);
	}
}
