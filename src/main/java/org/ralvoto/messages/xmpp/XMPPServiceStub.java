/*
 * Implements the service's binder interface by forwarding each call to a RalvotoXMPPService.
 * Commands that touch the network pack their arguments into a task, start it on a new thread and
 * return at once, so the caller sees the outcome only through what the task or service reports
 * later. Queries that need an answer hand the task an Intent, join the thread, then read the
 * task's "result" extra, falling back to a default when the extra is absent. Many methods first
 * check service.isConnectionActive() and return early or a default value. File transfers are
 * registered by database id in a shared registry, which is how later cancel and pause calls find
 * them.
 */
package org.ralvoto.messages.xmpp;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ralvoto.messages.otr.OtrException;
import org.ralvoto.messages.otr.session.OtrSession;
import org.ralvoto.messages.otr.session.OtrSessionStatus;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;

/**
 * Binder stub that forwards calls to the {@link RalvotoXMPPService}, running
 * the network work on background threads.
 */
final class XMPPServiceStub extends IXMPPScriptStub {
    /**
     * The service every call goes through; tasks built with this stub reach it through their owner
     * reference, as ReconnectTask does with owner.service.
     */
    final RalvotoXMPPService service;

    XMPPServiceStub(RalvotoXMPPService serv) {
       service = serv;
    }

    @Override
    public final boolean isConnected() {
        return service.isConnectedState();
    }

    @Override
    public final boolean isLoggedIn() {
        return service.isLoggedInState();
    }

    /**
     * Tears down the current session and starts a reconnect. Credentials and the loginInProgress
     * flag are cleared in every case, but teardown and the reconnect thread happen only when a
     * connection object exists; without one this method only resets state.
     */
    @Override
    public final void connect() {
        if (DebugLog.enabled) DebugLog.log("XMPPService",
            "Service>>> disconnect connection.");

        service.updateCredentials(null, null, null);
        RalvotoXMPPService.loginInProgress = false;
        if (service.xmppConnection != null) {
            service.xmppConnection.clearAuthenticated();
            // The reconnection manager is told the connection closed before cleanupConnection
            // runs, and the reconnect runs on its own thread afterwards, so the binder call
            // returns without waiting for the network.
            ReconnectionManager.getInstanceFor(service.xmppConnection)
                    .connectionClosed();

            service.cleanupConnection();
            final Thread reconnectTask = new Thread(new ReconnectTask(this));
            reconnectTask.start();
        }
    }

    /**
     * Sends a chat message, OTR-transforming it first when requested and the
     * session is encrypted.
     */
    @Override
    public final void sendMessage(String text, String to, int dbID, String nID, boolean transform) {
        // The text parameter carries the recipient fields and the to parameter carries the body,
        // which is what is finally sent. Sending happens on a separate thread, so this returns
        // before delivery.
        if (DebugLog.enabled) DebugLog.log("XMPPService", "calling send text: "
                + to + " to " + text);

        String recipientJID = null;
        // The first field is always taken as the recipient JID. Fields 1 and 2 become packet
        // extras, and any later fields are ignored. If splitFields yields [jid, 5, 7], rosterInfo
        // becomes {rosterId=5, rosterAccId=7}; with a single field, rosterInfo stays null.
        String[] parts = XmppUtils.splitFields(text);
        recipientJID = parts[0];

        HashMap<String, String> rosterInfo = null;
        if (parts.length > 1) {
            rosterInfo = new HashMap<String, String>();
            for (int i = 1; i < parts.length; i++) {
                switch (i) {
                    case 1:
                        rosterInfo.put("rosterId", parts[i]);
                        break;
                    case 2:
                        rosterInfo.put("rosterAccId", parts[i]);
                        break;
                }
            }
        }

        // The body is replaced by OTR ciphertext only when all four conditions hold: transform is
        // set, a session exists, dbID is not -3, and the session is ENCRYPTED. In any other case
        // the body goes out unchanged, even with transform set.
        if (transform) {
            OtrSession otrSession = RalvotoXMPPService.findOtrSession(recipientJID);
            if (otrSession != null) {
                if (dbID != -3) {
                    if(otrSession.getStatus() == OtrSessionStatus.ENCRYPTED) {
                        try {
                            to = otrSession.transformSending(to);
                        } catch (OtrException e) {
                        	DebugLog.error("ChatOTR", "transform sending message exception " + e);
                        	service.failMessage(dbID, recipientJID, null, false);
                        	return;
                        }

                        if (DebugLog.enabled) DebugLog.log("ChatOTR",
                            "transform sending otr message: "+to);
                    }
                }
            }
        }

        final String messageText = to;
        final String userName = recipientJID;
        final String nodeId = nID;
        final int messageID = dbID;
        final HashMap<String,String> packetExtensions = rosterInfo;
        final Thread sendBroadcast = new Thread(new SendMessageBroadcastTask(this,
            userName, messageText, nodeId, packetExtensions, messageID, transform));

        sendBroadcast.start();
    }

    /**
     * Broadcast message to group
     */
    @Override
    public final void sendGroupMessage(List addresses, String message, int dbID, String senderID) {
        // Returns immediately. The address list, text and sender id go to SendGroupMessageTask on
        // a new thread, and nothing here checks the connection.
        if (DebugLog.enabled) DebugLog.log("XMPPService", "calling send text: "
                + message);

        final List addressList = addresses;
        final String messageText = message;
        final String senderId = senderID;
        final int messageID = dbID;
        final Thread sendGroupMessage = new Thread(new SendGroupMessageTask(this,
            addressList, messageText, senderId, messageID));
        sendGroupMessage.start();
    }

    /**
     * send file
     */
    @Override
    public final void sendFile(String targetJid, String path, int dbID, boolean isGroupFile, String groupReceipients) {
        // Each transfer is registered under dbID before it is queued on transferExecutor, so
        // cancelMessage and pauseMessage can find it by the same id while it runs.
        if (DebugLog.enabled) DebugLog.log("XMPPService", "calling sendfile " + path + " : " + groupReceipients);
        FileTransferTask task = null;
        Context context = service.getApplicationContext();
        ChatType chatType = ChatType.CHAT;
        // Group files always use OutgoingFileTask. Every other file uses DavUploadTask, with the
        // chat type derived from the target address below.
        if (isGroupFile) {
            task = new OutgoingFileTask(service, context, targetJid, path, dbID, groupReceipients);
        } else {
            String targetBareJid = XmppUtils.getBareJid(targetJid);
            if (targetJid.contains(";")) {
                chatType = ChatType.MUC_FRIEND;
            }
            if (targetBareJid != null && targetBareJid.endsWith("@rooms.im.server.example")) {
                String resouce = XmppUtils.getResource(targetJid);
                if (!TextUtils.isEmpty(resouce)) {
                    chatType = ChatType.MUC_CHAT;
                } else {
                    chatType = ChatType.MUC_GROUPCHAT;
                }
            }

            task = new DavUploadTask(service, context, targetJid, path, dbID, chatType, groupReceipients);
        }

        RalvotoXMPPService.registerFileTransfer(dbID, task);
        RalvotoXMPPService.transferExecutor.execute(task);
    }

    /**
     * Blocks the caller until the login thread finishes and returns a ConnectionState ordinal.
     * When the feature switch is off or the JID is empty, it returns before loginInProgress is
     * touched.
     */
    @Override
    public final int login(final String jid, final String password,
            final String resource, final boolean retry) {

        int r = 0;

        if(!MessageUtils.isEmessageEnabled(service.getApplicationContext())) {
        	if (DebugLog.enabled) DebugLog.log("XMPPService", "emessage switcher close, not allow login");
        	return ConnectionState.UNKNOWN_CONNECT_ERROR.ordinal();
        }

        if (TextUtils.isEmpty(jid)) {
        	return ConnectionState.CONNECTION_FAIL.ordinal();
        }

        // The flag is raised before the network check, so the no-network return below leaves it
        // set.
        RalvotoXMPPService.loginInProgress = true;
        String username = null;
        username = XmppUtils.jidToInternal(jid, "im.server.example");
        if (DebugLog.enabled) DebugLog.log("XMPPService", "service login ...");

        if (!MessageUtils.isNetworkAvailable(service.getApplicationContext())) {
            // With no network, the converted username, password and resource are stored only when
            // retry is set, and the call fails at once without starting the login thread.
            if (retry) service.updateCredentials(username, password, resource);
            return ConnectionState.UNKNOWN_CONNECT_ERROR.ordinal();
        }

        // Stored credentials are cleared before the login thread starts.
        service.updateCredentials(null, null, null);

        Intent intent = new Intent();
        Thread loginTask = new Thread(new LoginTask(this, username, password, resource, intent, retry));
        loginTask.start();
        try {
            // If join is interrupted, the Intent is read as it stands, so the result may be the
            // UNKNOWN_CONNECT_ERROR default rather than what LoginTask would have set.
            loginTask.join();
        } catch (InterruptedException e) {
        }

        r = intent.getIntExtra("result", ConnectionState.UNKNOWN_CONNECT_ERROR.ordinal());
        return r;
    }

    @Override
    public final void setAutoJoin(boolean setOffLine, int type) {
        RalvotoXMPPService.setPresenceModeState(service,type);
    }

    @Override
    public final void leaveRoom(String targetJid) {
        final String jid = targetJid;
        final Thread blockCheck = new Thread(new CheckFileTransferTask(this, jid));
        blockCheck.start();
    }


    @Override
    public final void disconnect() {
        final Thread disconnectTask = new Thread(new FetchVCardTask(this));
        disconnectTask.start();
    }

    @Override
    public final void setDisplayed(String jid, String thread) {
        if (DebugLog.enabled) DebugLog.log("XMPPService", "setDisplayed...");

        final String targetJID = jid;
        final String threadID = thread;
        final Thread sendDisplayedTask = new Thread(new SendDisplayedNotificationTask(this,
            targetJID, threadID));
        sendDisplayedTask.start();
    }

    /**
     * The id is the dbID that sendFile registered. An unknown or finished id only logs and cancels
     * nothing.
     */
    @Override
    public final void cancelMessage(int id) {
        FileTransferTask task = RalvotoXMPPService.findFileTransfer(id);
        if (task != null) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "cancel file transfer or receiver for " + id);
            task.cancel();
        } else {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "not found file transfer or receiver for " + id);
        }
    }

    @Override
    public final void pauseMessage(int id) {
        // Unknown ids are ignored silently.
        FileTransferTask task = RalvotoXMPPService.findFileTransfer(id);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Blocks until GetMucRoomsTask finishes. The Intent is only a holder for the list, and null is
     * returned if the task stored nothing under "result".
     */
    @Override
    public final List getRoomList() {
        Intent intent = new Intent();
        final Runnable getMucRoomsTask = new GetMucRoomsTask(this, intent);
        final Thread task = new Thread(getMucRoomsTask);
        task.start();

        try {
            task.join();
        } catch (Exception e) {
        }

        return intent.getParcelableArrayListExtra("result");
    }

    /**
     * Every early exit reports OTR_ENCRYPT_FAILURE or OTR_ENCRYPT_SUCCESS to listeners at once.
     * Otherwise the session request runs on a new thread and the outcome is reported later.
     */
    @Override
    public final void startOtrSession(String to) {
        final String jid = to;

        if (!service.isConnectionActive()) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "no connection, encryt failure return.");
            RalvotoXMPPService.notifyOtrEncryptStatus(service, jid,
                    OtrEncryptStatus.OTR_ENCRYPT_FAILURE);
            return ;
        }

        // initOtr runs with the connected user before the key store and local key are checked, so
        // the check sees whatever state initOtr leaves.
        service.initOtr(service.xmppConnection.getUser());

        if (RalvotoXMPPService.otrKeyStore == null || RalvotoXMPPService.otrKey == null) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "no key manager or local key, encryt failure return.");
            RalvotoXMPPService.notifyOtrEncryptStatus(service, jid,
                    OtrEncryptStatus.OTR_ENCRYPT_FAILURE);
            return ;
        }

        // An existing session that is already encrypted short-circuits with success. A session in
        // any other state is passed to StartOtrSessionTask as oldSession, and a missing one is
        // passed as null.
        OtrSession session = RalvotoXMPPService.findOtrSession(to);
        if (session != null) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "otr session has exist: " + session.getStatus());

            if (session.getStatus() == OtrSessionStatus.ENCRYPTED) {
                if (DebugLog.enabled) DebugLog.log("XMPPService", "session has exist and encryt, return success.");

                RalvotoXMPPService.notifyOtrEncryptStatus(service, jid,
                        OtrEncryptStatus.OTR_ENCRYPT_SUCCESS);
                return ;
            }
        }

        if (DebugLog.enabled) DebugLog.log("XMPPService", "request otr session "
                + to + ":" + XmppUtils.getUsername(to));
        final OtrSession oldSession = session;
        String cleanedUser = XmppUtils.getUsername(jid);
        // The peer's username goes into otrRequestors before the request thread starts.
        service.otrRequestors.add(cleanedUser);

        final Thread requestSessionTask = new Thread(new StartOtrSessionTask(this,
            oldSession, jid));
        requestSessionTask.start();
    }


    @Override
    public final void startOtrAuth(String jid, String question, String answer) {
        final String to = jid;
        final String text = question;
        final String secret = answer;
        final Thread sendOtrMessageTask = new Thread(new SendOtrMessageTask(this, to, text, secret));
        sendOtrMessageTask.start();
    }

    @Override
    public final void respondOtrAuth(String to, String from, String body, int levelType) {
        if (DebugLog.enabled) DebugLog.log("XMPPService", "respondOtrAuth");

        // Runs on a new thread. levelType and body are passed unchanged to OtrAuthResponseTask.
        final Thread otrAuthResponseTask = new Thread(new OtrAuthResponseTask(this, to, levelType, from, body));
        otrAuthResponseTask.start();
    }


    @Override
    public final void abortOtrAuth(String from) {
        if (DebugLog.enabled) DebugLog.log("XMPPService", "abortOtrAuth");
        final Thread task = new Thread(new OtrAbortAuthTask(this, from));
        task.start();
    }

    @Override
    public final boolean hasOtrKey(String jabberID) {
        // Returns false when no session exists for the JID. Otherwise the answer comes from the
        // key store, looked up by the session's remote id rather than by the JID passed in.
        boolean r = false;

        OtrSession session = RalvotoXMPPService.findOtrSession(jabberID);
        if (session == null) return false;

        r = RalvotoXMPPService.otrKeyStore.hasKeyFor(session.getRemoteId());
        return r;
    }

    /** Ends the OTR conversation with the peer; the session listener reports the change. */
    @Override
    public final void endOtrSession(String jid) {
        final OtrSession session = RalvotoXMPPService.findOtrSession(jid);
        if (session == null) {
            return;
        }
        try {
            session.endSession();
        } catch (OtrException e) {
            // A failure is only logged; the caller gets no signal that the session may still be
            // open.
            DebugLog.error("XMPPService", "end otr session exception " + e);
        }
    }

    @Override
    public final boolean isRoomJoined(String jid) {
        // a room the service has joined, or a chat whose OTR session is encrypted
        MultiUserChat muc = RalvotoXMPPService.getMucChat(jid);
        if (muc != null && muc.isJoined())
            return true;
        OtrSession session = RalvotoXMPPService.findOtrSession(jid);
        if (session != null
                && session.getStatus() == OtrSessionStatus.ENCRYPTED)
            return true;
        else
            return false;
    }

    @Override
    public final void blockJid(String jid) {
        final Thread task = new Thread(new MucRoomRemoveTask(this, jid));
        task.start();
    }

    @Override
    public final void subscribeNode(String jid) {
        // Without an active connection nothing is started.
        if (!service.isConnectionActive()) {
            return;
        }

        final Thread task = new Thread(new MucListenerNotifyTask(this, jid));
        task.start();
    }

    @Override
    public final String getAccountJid() {
        // A cached loggedInJid is returned straight away, even with no connection. Otherwise null
        // is returned when disconnected, or the call blocks on LoadAccountTask.
        String jid = null;
        if (service.loggedInJid != null) {
            return service.loggedInJid;
        }

        if (!service.isConnectionActive()) {
            return jid;
        }

        final Thread getAccountJidTask = new Thread(new LoadAccountTask(this));

        getAccountJidTask.start();
        try {
            getAccountJidTask.join();
        } catch (Exception e) {
        }
        // The field is read again after the task ends. It stays null if the task did not set it or
        // if the join was cut short.
        jid = service.loggedInJid;

        return jid;
    }

    @Override
    public final String getRoomSubject(String jid) {
        Intent intent = new Intent();

        final Thread getRoomSubjectTask = new Thread(new GetResultTask(this, jid, intent));
        getRoomSubjectTask.start();

        try {
            getRoomSubjectTask.join();
        } catch (Exception e) {
        }

        // getStringExtra returns null when the task stored no subject.
        return intent.getStringExtra("result");
    }

    @Override
    public final void updateRoomInfo(String to, RalvotoMUCRoomInfo userNickname, List subject) {
        // Nothing is sent when disconnected or when the room info has no JID.
        if (!service.isConnectionActive())
            return;
        String jid = userNickname.getJid();
        if (TextUtils.isEmpty(jid)) return;

        // When the info object has no nickname, the to argument is used in its place.
        final String nickname = userNickname.getNickname() != null ? userNickname.getNickname() : to;
        final Thread task = new Thread(new MucRoomBroadcastTask(this, nickname, userNickname, subject,
            jid));
        task.start();
    }

    @Override
    public final void joinRoom(String jid, String nickname, String access) {
        if (!service.isConnectionActive())
            return;
        final String user = jid;
        final String roomNickname = nickname;
        final String password = access;
        final Thread task = new Thread(new JoinMucTask(this, user, roomNickname, password));
        task.start();
    }

    @Override
    public final void sendRoomInvite(String chat, String name, String presenceType, String subject) {
        if (!service.isConnectionActive())
            return;
        final String room = chat;
        final String roomNickname = name;
        final String force = presenceType;
        final String inviteText = subject;
        final Thread task = new Thread(new CreateMucTask(this, room, roomNickname, force,
            inviteText));
        task.start();
    }

    @Override
    public final void renameContactGroup(String to, String userNickname, String subscriptionStatus) {
        if (!service.isConnectionActive())
            return;
        final String nickname = to;
        final String status = userNickname;
        final String text = subscriptionStatus;
        final Thread task = new Thread(new BindTask(this, nickname, status, text));
        task.start();
    }

    @Override
    public final void sendMucMessage(String nickname, String accommsg, int id) {
        // Without a connection, the database row is reported failed at once through
        // broadcastMucDbResult instead of starting a task.
        if (!service.isConnectionActive()) {
            service.broadcastMucDbResult(id, nickname, null, false);
            return;
        }
        if (DebugLog.enabled) DebugLog.log("XMPPService", "send muc message "+accommsg+" to "+nickname+"; dbID = " + id);
        final String room = nickname;
        final String message = accommsg;
        final int dbID = id;
        final Thread task = new Thread(new SendMucMessageTask(this, room, message, dbID));
        task.start();
    }

    @Override
    public final void sendMucPrivateMessage(String nickname, String xml, int id, String from) {
        if (DebugLog.enabled) DebugLog.log("XMPPService", "calling send text: "
                + xml + " ------- for " + nickname);
        // without a connection the task sends nothing and reports the row failed
        final String jid = nickname;
        final String text = xml;
        final int dbID = id;
        final String user = from;

        final Thread task = new Thread(
                new SendMucPrivateMessageTask(this, jid, text, user, dbID));
        task.start();
    }

    /**
     * Does nothing when disconnected. The rename itself runs on a new thread, so the caller is not
     * told whether it succeeded.
     */
    @Override
    public final void changeRoomNickname(String from, String userNickname) {
        // MUC supported.
        if (!service.isConnectionActive())
            return;

        final String room = from;
        final String nickname = userNickname;
        final Thread task = new Thread(new ChangeNicknameTask(this, room, nickname));
        task.start();
    }

    @Override
    public final void changeRoomSubject(String jid, String text) {
        if (!service.isConnectionActive())
            return;
        final String room = jid;
        final String subject = text;
        final Thread task = new Thread(new ChangeSubjectTask(this, room, subject));
        task.start();
    }


    /**
     * True exactly when the service holds room state for the address; no network call is made.
     */
    @Override
    public final boolean isContactOnline(String to) {
        return service.findRoomState(to) != null;
    }

    @Override
    public final void destroyRoom(String to, String groupChatID) {
        if(!service.isConnectionActive())
            return;

        final String jid = to;
        final String threadID = groupChatID;

        final Thread task = new Thread(new JoinMucRoomTask(this, jid, threadID));
        task.start();
    }

    /**
     * Reads the locally tracked chat without a network call. Returns null when no chat is tracked
     * for the thread id; the occupant loop only logs.
     */
    @Override
    public final List getRoomMembers(String displayedThreadID) {
        List<String> r = null;

        MultiUserChat muc = RalvotoXMPPService.getMucChat(displayedThreadID);
        if (muc != null) {
            r = muc.getOccupants();

            if (DebugLog.enabled) {
                Iterator<String> iterator = r.iterator();
                String nick = null;
                while (iterator.hasNext()) {
                    nick = iterator.next();
                    DebugLog.log("XMPPService", "getMUCOccupants : " + nick);
                }
            }
        }

        return r;
    }

    /**
     * Returns null when either the room or the occupant is unknown locally.
     */
    @Override
    public final RalvotoMUCUserInfo getUserInfo(String roomAddress, String occupantName) {
        RalvotoMUCUserInfo r = null;
        MultiUserChat muc = RalvotoXMPPService.getMucChat(roomAddress);
        if (muc != null) {
            Occupant occ = muc.getOccupant(occupantName);
            if (occ != null) {
                r = new RalvotoMUCUserInfo(occ);
            }
        }
        return r;
    }

    /**
     * Returns null without starting a task when disconnected or when the query is empty; otherwise
     * it blocks until GetRoomInfoTask fills the Intent.
     */
    @Override
    public final RalvotoMUCRoomInfo getRoomInfo(String query) {
        if (!service.isConnectionActive() || TextUtils.isEmpty(query))
            return null;

        Intent intent = new Intent();
        final Runnable task = new GetRoomInfoTask(this, query, intent);
        final Thread getRoomInfoTask = new Thread(task);
        getRoomInfoTask.start();
        try {
            getRoomInfoTask.join();
        } catch (Exception e) {
        }

        return intent.getParcelableExtra("result");
    }

    @Override
    public final String getNickname() {
        if (!service.isConnectionActive()) return null;

        // The username part of the connected user's full JID.
        return XmppUtils.getUsername(service.xmppConnection.getUser());
    }

    @Override
    public final void deleteRoom(String roomAddress) {
        // The leave task runs only for a room already tracked by the service. The chat object
        // found here is handed to the task, so the task does not look it up again.
        if (!service.isConnectionActive()) return;

        MultiUserChat muc = RalvotoXMPPService.getMucChat(roomAddress);
        if (muc != null) {
            final String name = roomAddress;
            final MultiUserChat mMultiUserChat = muc;
            final Thread deleteRoomTask = new Thread(new LeaveMucRoomTask(this, name, mMultiUserChat));
            deleteRoomTask.start();
        }
    }

    @Override
    public final void createRoom(RalvotoMUCRoomInfo roomInfo) {
        // Nothing is sent when disconnected or when the room info has no JID.
        if (!service.isConnectionActive())
            return;

        String room = roomInfo.getJid();
        if (TextUtils.isEmpty(room))
            return;
        final String jid = room;
        final Thread task = new Thread(new SetMucConfigTask(this, roomInfo, jid));
        task.start();
    }

    /**
     * Returns muc.isJoined() for a tracked room and false for an unknown one.
     */
    @Override
    public final boolean isRoomOwner(String roomAddress) {
        MultiUserChat muc = RalvotoXMPPService.getMucChat(roomAddress);
        if (DebugLog.enabled) DebugLog.log("XMPPService", "enter isJoined, check joined status [" + roomAddress + "]-------" + muc);
        return muc == null ? false : muc.isJoined();
    }

    @Override
    public final List getContactList() {
        // Returns null when disconnected; otherwise the service's list of joined rooms.
        if(!service.isConnectionActive()) return null;

        return RalvotoXMPPService.getJoinedRooms();
    }

    /**
     * Needs both an active connection and PEP support. Otherwise, or when the task stores no
     * result, the answer is false.
     */
    @Override
    public final boolean isMemberOf(String jid, String payload) {
        if (!service.isConnectionActive() || service.pepSupport == null) {
            if (DebugLog.enabled) DebugLog.log("XMPPService", "Can't publish muc event in no connection or pep support");
            return false;
        }
        final  Intent getPayloadIntent = new Intent();
        final String identifier = jid;
        final String payloadJid = payload;
        final Runnable task = new PublishMucPayloadTask(this, identifier, payloadJid, getPayloadIntent);
        final Thread publishMucPayloadTask = new Thread(task);
        publishMucPayloadTask.start();

        try {
            publishMucPayloadTask.join();
        } catch (Exception e) {}

        return getPayloadIntent.getBooleanExtra("result", false);
    }


    /**
     * Blocks on GetMucOwnersTask. Returns null when disconnected or when no "result" list was
     * stored.
     */
    @Override
    public final List getRoomOwners(String roomAddress) {
    	if(!service.isConnectionActive()) return null;

        Intent intent = new Intent();
        final Runnable task = new GetMucOwnersTask(this, roomAddress, intent);
        final Thread getMucOwnerTask = new Thread(task);
        getMucOwnerTask.start();

        try {
            getMucOwnerTask.join();
        } catch (Exception e) {
        }
        return intent.getStringArrayListExtra("result");
    }

    /**
     * false is both the disconnected answer and the default when the task stores nothing, so a
     * false result alone does not show the check ran.
     */
    @Override
    public final boolean isBlocked(String jid) {
        if (!service.isConnectionActive())
            return false;

        boolean r = false;

        Intent intent = new Intent();
        final String roomJid = jid;
        final Runnable task = new CheckRoomStateTask(this, roomJid, intent);
        final Thread checkRoomStateTask = new Thread(task);
        checkRoomStateTask.start();

        try {
            checkRoomStateTask.join();
        } catch (Exception e) {
        }
        r = intent.getBooleanExtra("result", false);

        return r;
    }

    @Override
    public final void kickParticipant(String roomAddress, String roomExt) {
        if (!service.isConnectionActive())
            return;

        final String jid = roomAddress;
        final String threadID = roomExt;

        final Thread task = new Thread(new KickParticipantTask(this, jid, threadID));
        task.start();
    }

    @Override
    public final boolean removeRosterEntry(String jid) {
    	// Blocks on CheckRoomExistsTask and returns its boolean, or false when disconnected or
    	// when no result was stored.
    	if(!service.isConnectionActive()) return false;

        Intent intent = new Intent();
        final Runnable task = new CheckRoomExistsTask(this, jid, intent);
        final Thread checkRoomExisiteTask = new Thread(task);
        checkRoomExisiteTask.start();

        try {
            checkRoomExisiteTask.join();
        } catch (Exception e) {
        }

        return intent.getBooleanExtra("result", false);
    }

    /**
     * Builds on the blocking getRoomOwners call. With a user of me@host/res, the bare me@host must
     * appear in the owners list. A null list, including the disconnected case, gives false.
     */
    @Override
    public final boolean isAllowed(String roomAddress) {
        List<String> r = getRoomOwners(roomAddress);
        if (r != null) {
            String user = XmppUtils.getBareJid(service.xmppConnection.getUser());
            return r.contains(user);
        } else {
            return false;
        }
    }

    @Override
    public final String getStatusMessage() {
    	return service.statusMessage;
    }

    /**
     * -1 marks a room the service does not track, which keeps it apart from a tracked room with 0
     * occupants.
     */
    @Override
    public final int getOccupantsCount(String threadID) {
        MultiUserChat chat = RalvotoXMPPService.getMucChat(threadID);
        int r = -1;
        if (chat != null) {
           r = chat.getOccupantsCount();
        }
        return r;
    }


    /**
     * Returns null when the thread id has no tracked chat; otherwise the nickname the chat
     * reports.
     */
    @Override
    public final String getRoomNickname(String threadID) {
        MultiUserChat chat = RalvotoXMPPService.getMucChat(threadID);
        if (DebugLog.enabled) DebugLog.log("XMPPService", "enter getRoomNickname, [" + threadID + "]-------" + chat + " --- " + (chat!=null?chat.getNickname():""));
        return chat == null ? null : chat.getNickname();
    }

}
