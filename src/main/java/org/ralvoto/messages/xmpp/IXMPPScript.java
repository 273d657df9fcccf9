/*
 * Contract of a service reached across a binder; every method may throw RemoteException when the
 * call fails in transit. IXMPPScriptStub implements the receiving side and maps each method to a
 * transaction code. It reads arguments in declaration order. Booleans travel as ints and string
 * lists as string lists. Room and user info objects travel as parcels preceded by a presence flag.
 */
package org.ralvoto.messages.xmpp;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IXMPPScript extends IInterface {

    public abstract String getStatusMessage() throws RemoteException;

    public abstract boolean isConnected() throws RemoteException;

    public abstract boolean isLoggedIn() throws RemoteException;

    public abstract void connect() throws RemoteException;

    public abstract void disconnect() throws RemoteException;

    public abstract void blockJid(String jid) throws RemoteException;

    public abstract void subscribeNode(String jid) throws RemoteException;

    /**
     * The stub sends the result with writeStringList, so every element must be a String. The same
     * holds for getRoomOwners and getRoomMembers.
     */
    public abstract List getContactList() throws RemoteException;

    public abstract boolean isContactOnline(String jid) throws RemoteException;

    public abstract String getRoomNickname(String jid) throws RemoteException;

    /**
     * Unlike the other list getters, the result goes out through writeTypedList, so every element
     * must be a Parcelable.
     */
    public abstract List getRoomList() throws RemoteException;

    public abstract boolean removeRosterEntry(String jid) throws RemoteException;

    public abstract boolean isBlocked(String jid) throws RemoteException;

    public abstract boolean isAllowed(String jid) throws RemoteException;

    public abstract int getOccupantsCount(String roomJid) throws RemoteException;

    public abstract void destroyRoom(String roomJid, String reason) throws RemoteException;

    public abstract void abortOtrAuth(String jid) throws RemoteException;

    public abstract void changeRoomSubject(String roomJid, String subject) throws RemoteException;

    public abstract void startOtrSession(String jid) throws RemoteException;

    public abstract boolean hasOtrKey(String jid) throws RemoteException;

    /**
     * The stub reads the three strings in this order, and any of them may arrive as null.
     */
    public abstract void joinRoom(String roomJid, String nickname, String password) throws RemoteException;

    public abstract void changeRoomNickname(String jid, String nickname) throws RemoteException;

    /**
     * Same leading arguments as sendMessage, but the flag and the last string come in the opposite
     * order, and the marshalling order must match.
     */
    public abstract void sendFile(String targetJid, String path, int dbId, boolean isGroupFile, String groupRecipients) throws RemoteException;

    public abstract void sendMessage(String to, String text, int dbId, String nodeId, boolean transform) throws RemoteException;

    public abstract void sendMucPrivateMessage(String jid, String text, int dbId, String subject) throws RemoteException;

    public abstract void sendMucMessage(String roomJid, String text, int dbId) throws RemoteException;

    /**
     * Returns a ConnectionState ordinal, an int written back to the caller.
     */
    public abstract int login(String jid, String password, String resource, boolean retry) throws RemoteException;

    public abstract void renameContactGroup(String contactGroup, String fromName, String toName) throws RemoteException;

    /**
     * roomInfo may be null, which is sent as a 0 flag. list is rebuilt on the receiving side as an
     * ArrayList of strings via createStringArrayList.
     */
    public abstract void updateRoomInfo(String toJid, RalvotoMUCRoomInfo roomInfo, List list) throws RemoteException;

    public abstract void deleteRoom(String roomJid) throws RemoteException;

    public abstract void kickParticipant(String occupantJid, String reason) throws RemoteException;

    public abstract void startOtrAuth(String jid, String question, String answer) throws RemoteException;

    /**
     * type is read last, as a plain int after the three strings.
     */
    public abstract void respondOtrAuth(String jid, String question, String answer, int type) throws RemoteException;

    public abstract void setDisplayed(String jid, String messageId) throws RemoteException;

    /**
     * May return null; the stub then writes a 0 flag in place of the parcel. getUserInfo follows
     * the same rule.
     */
    public abstract RalvotoMUCRoomInfo getRoomInfo(String roomJid) throws RemoteException;

    public abstract boolean isRoomOwner(String roomJid) throws RemoteException;

    public abstract boolean isRoomJoined(String roomJid) throws RemoteException;

    /**
     * roomInfo may be null; it arrives as null when the sender wrote a 0 presence flag.
     */
    public abstract void createRoom(RalvotoMUCRoomInfo roomInfo) throws RemoteException;

    public abstract RalvotoMUCUserInfo getUserInfo(String roomJid, String nickName) throws RemoteException;

    public abstract List getRoomOwners(String roomJid) throws RemoteException;

    public abstract List getRoomMembers(String roomJid) throws RemoteException;

    public abstract void leaveRoom(String roomJid) throws RemoteException;

    public abstract boolean isMemberOf(String roomJid, String nickName) throws RemoteException;

    public abstract void sendRoomInvite(String roomJid, String inviter, String reason, String password) throws RemoteException;

    /**
     * addresses goes first on the wire and is rebuilt with createStringArrayList, so its elements
     * must be strings.
     */
    public abstract void sendGroupMessage(List addresses, String text, int dbId, String senderId) throws RemoteException;

    public abstract String getRoomSubject(String roomJid) throws RemoteException;

    public abstract String getAccountJid() throws RemoteException;

    public abstract String getNickname() throws RemoteException;

    public abstract void pauseMessage(int id) throws RemoteException;

    public abstract void cancelMessage(int id) throws RemoteException;

    /**
     * The flag is read as an int, where any non-zero value means true, and type follows it.
     */
    public abstract void setAutoJoin(boolean autoJoin, int type) throws RemoteException;

    public abstract void endOtrSession(String jid) throws RemoteException;
}
