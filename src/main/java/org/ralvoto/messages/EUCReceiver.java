/*
 * Handles the XMPP broadcasts that XmppUtils.isMucIntent marks as group-chat traffic, and
 * dispatches on the integer xmpp_type extra. Message, receipt, send-result, error and file events
 * become task objects queued on MmsApp's single-thread workerExecutor, so database work stays off
 * the broadcast thread and runs in arrival order. A file download runs on its own thread. Join,
 * leave, kick and nickname results are handled inline against MessageStore, shown as toasts or
 * rebroadcast inside the package, and several types are only logged. MmsApp registers OtrReceiver
 * on the same action, and the isMucIntent test splits the traffic between the two.
 */
package org.ralvoto.messages;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.account.AccSenderHelper;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.FileTransferStatus;
import org.ralvoto.messages.xmpp.MucResultCode;
import org.ralvoto.messages.xmpp.XmppErrorType;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class EUCReceiver extends BroadcastReceiver {
    final MmsApp app;
    /**
     * Taken from the MessageStore singleton for the application context when the receiver is
     * built. Several branches below use app.messageStore instead.
     */
    final MessageStore messageStore;

    /**
     * Builds a localized notice that names the file, its formatted size and the sender, and sends
     * it as a one-to-one chat message to the recipient. A path whose MessageUtils2 category is 5
     * gets the em_offline_voice_file_notification_sms wording; any other path gets
     * em_offline_file_notification_sms. Only the last path segment is shown, through File.getName.
     */
    static void sendOfflineFileNotice(Context context, String path, long fileSize, String sender, String to, int dbId, String tag) {
        int resId = MessageUtils2.getFileCategory(path) == 5 ? R.string.em_offline_voice_file_notification_sms
                : R.string.em_offline_file_notification_sms;
        File file = new File(path);
        String text = context.getApplicationContext().getString(resId, file.getName(), MessageUtils.formatFileSize(fileSize), sender);
        // The two ids are looked up from the message row dbId and passed in that order. When the
        // store returns null, nothing is sent.
        long[] ids = MessageStore.getInstance(context).getRoomAndContactIds(dbId);
        if (ids != null) {
            AccSenderHelper.getInstance(context).sendChatMessageWithThumbnail(to, ids[0], ids[1], text, tag, Boolean.valueOf(false));
        }
    }

    /**
     * Uses the same notice text as sendOfflineFileNotice, but sends it as a group message to the
     * room, keyed by the thread id of the message row dbId. The lookup result is not checked
     * before sending.
     */
    static void sendOfflineFileNoticeByRow(Context context, String path, long fileSize, String sender, String to, String room, int dbId, String tag) {
        int resId = MessageUtils2.getFileCategory(path) == 5 ? R.string.em_offline_voice_file_notification_sms
                : R.string.em_offline_file_notification_sms;
        File file = new File(path);
        String text = context.getApplicationContext().getString(resId, file.getName(), MessageUtils.formatFileSize(fileSize), sender);
        long rowId = MessageStore.getInstance(context).getThreadIdByMessageId(dbId);
        AccSenderHelper.getInstance(context).sendGroupMessageWithThumbnail(to, room, rowId, text, tag, Boolean.valueOf(false));
    }

    public EUCReceiver(MmsApp source) {
        this.app = source;
        this.messageStore = MessageStore.getInstance(source.getApplicationContext());
    }

    @Override
    public void onReceive(Context cxt, Intent intent) {
        String action = intent.getAction();
        // Only MUC intents are handled here; non-MUC intents on the same action go to OtrReceiver.
        // getAction is dereferenced directly, so the intent must carry an action.
        if(action.equals("xmpp_receiver_broadcast") && XmppUtils.isMucIntent(intent)){
            // A missing type reads as 0, which matches no case and falls to default.
            int type = intent.getIntExtra("xmpp_type", 0);
            if(DebugLog.enabled) DebugLog.log("MmsApp", "EUC receiver broadcast type " + type);
            String participant = intent.getStringExtra("xmpp_from");
            String pContent = intent.getStringExtra("xmpp_text");
            // Read once for all cases. It is passed to the tasks for errors, receipts, send
            // results and file events.
            boolean mucPrivMsg = intent.getBooleanExtra("xmpp_muc_privmsg", false);
            switch(type){
                case 1:
                    // XmppUtils splits the sender into the bare JID and its resource part, and
                    // PrivateMessageTask receives them separately.
                    String pEucid = XmppUtils.getBareJid(participant);
                    String mParticipant = XmppUtils.getResource(participant);
                    String pEid = intent.getStringExtra("xmpp_eid");
                    boolean isOfflineMsg = intent.getBooleanExtra("xmpp_offline_emsg", false);
                    // isOfflineMsg, capacity, isSendOut and dbID are declared in this case and
                    // reassigned by case 2, because all cases share one switch scope. Each case
                    // must assign them before reading them. Moving these declarations into a block
                    // would stop case 2 from compiling.
                    long capacity = -1;
                    if(isOfflineMsg) {
                        capacity = intent.getLongExtra("xmpp_offline_emsg_timestamp", -1);
                    }
                    // Online messages, and offline ones without a stored timestamp, are stamped
                    // with the current time. For example, an offline message carrying 1000 keeps
                    // 1000, while one carrying none gets System.currentTimeMillis().
                    if(capacity==-1) {
                        capacity = System.currentTimeMillis();
                    }
                    boolean isSendOut = intent.getBooleanExtra("xmpp_send_status", false);
                    int dbID = intent.getIntExtra("xmpp_dbid", -1);
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "received private message from " + participant + "; content = " + pContent + ", isOfflineMsg= " + isOfflineMsg + " dbID " + dbID + " isSendOut " + isSendOut);
                    // A missing xmpp_dbid reads as -1, and that path builds a PrivateMessageTask
                    // from the sender, text and timestamp. A given row id passes only the id, send
                    // flag and eid to NoncommittalTask.
                    if(dbID == -1){
                        app.workerExecutor.execute(new PrivateMessageTask(this, isOfflineMsg, pEid, pEucid, mParticipant, isSendOut, pContent, capacity));
                        break;
                    }else{
                        app.workerExecutor.execute(new NoncommittalTask(this, dbID, isSendOut, pEid));
                        break;
                    }
                case 2:
                    String sEucid = XmppUtils.getBareJid(participant);
                    String sParticipant = XmppUtils.getResource(participant);
                    String sEid = intent.getStringExtra("xmpp_eid");
                    boolean isOwner = intent.getBooleanExtra("xmpp_muc_owner", false);
                    isOfflineMsg = intent.getBooleanExtra("xmpp_offline_emsg", false);
                    capacity = -1;
                    if(isOfflineMsg) {
                        capacity = intent.getLongExtra("xmpp_offline_emsg_timestamp", -1);
                    }
                    if(capacity==-1) {
                        capacity = System.currentTimeMillis();
                    }
                    isSendOut = intent.getBooleanExtra("xmpp_send_status", false);
                    dbID = intent.getIntExtra("xmpp_dbid", -1);
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "received groupchat from " + participant + "; content = " + pContent + ", isOwner= " + isOwner + ", isOfflineMsg= " + isOfflineMsg + " dbID " + dbID + " isSendOut " + isSendOut);
                    // Content recognized by AttachmentCodec never reaches a task. An online one
                    // marks the room unread, sets its status, may raise a notification and
                    // rewrites the conversation snippet from the em_acc_notif_new_revelation text.
                    // An offline one is dropped entirely.
                    if(Boolean.valueOf(AttachmentCodec.isEncodedAttachment(pContent))) {
                        if(!isOfflineMsg){
                            long roomId = this.messageStore.getRoomIdByEucId(sEucid);
                            this.app.messageStore.setChatRoomUnread(true, roomId);
                            MessageStatusWriter.setStatus(cxt, sEucid, true);
                            // The indicator is raised only while isChatRoomOpen reports the room
                            // open and the xmpp_muc_owner flag is false.
                            if(this.app.messageStore.isChatRoomOpen(sEucid) && !isOwner) {
                                MessagingNotification.blockingUpdateNewMessageIndicator(MmsApp.instance, roomId, sEucid, 5, 0L, capacity, pContent);
                            }
                            this.app.messageStore.updateConversationSnippet(roomId, this.app.getApplicationContext().getString(R.string.em_acc_notif_new_revelation, pContent), true);
                        }
                        break;
                    }else{
                        // The hash from XmppUtils.getCachedHash for room and occupant keys the
                        // disabled-occupant check. Messages from a disabled occupant are dropped
                        // without any task.
                        String occupantHash = XmppUtils.getCachedHash(sEucid, sParticipant);
                        if(!this.messageStore.isOccupantDisabled(occupantHash)) {
                            // As in case 1, -1 means the intent carried no row id, so a full
                            // IncomingMessageTask is queued. Otherwise EucDisplayTask gets only
                            // the row id, send flag and eid.
                            if(dbID == -1){
                                app.workerExecutor.execute(new IncomingMessageTask(this, isOwner, isOfflineMsg, sEid, sEucid, sParticipant, occupantHash, isSendOut, capacity, pContent));
                                break;
                            }else {
                                app.workerExecutor.execute(new EucDisplayTask(this, dbID, isSendOut, sEid));
                                break;
                            }
                        }else{
                            break;
                        }
                    }
                case 4:
                    pEid = intent.getStringExtra("xmpp_eid");
                    // The error code defaults to XmppErrorType.CANCEL's ordinal when absent. Code,
                    // message and condition are only logged.
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "RalvotoXMPPConstants.XMPP_EMTYPE_ERROR, eid = " + pEid + ", from " + participant + ", errorCode=" + intent.getIntExtra("xmpp_error_code", XmppErrorType.CANCEL.ordinal()) + ", error message is '" + intent.getStringExtra("xmpp_error_msg") + "', cond: " + intent.getStringExtra("xmpp_error_condition"));
                    String mucRoom = null;
                    boolean mucnoexist = intent.getBooleanExtra("xmpp_error_mucnoexist", false);
                    // When the error reports that the room does not exist, a short toast is shown
                    // (duration 0 is Toast.LENGTH_SHORT) and the room JID goes to EucPresenceTask.
                    // Otherwise mucRoom stays null.
                    if(mucnoexist){
                        mucRoom = intent.getStringExtra("xmpp_mucroom");
                        Toast.makeText(this.app.getApplicationContext(), this.app.getApplicationContext().getResources().getString(R.string.em_toast_gc_faild_to_join_removed), 0).show();
                    }
                    // Without an eid nothing is queued, so such an error produces at most the
                    // toast.
                    if(pEid!=null) {
                        app.workerExecutor.execute(new EucPresenceTask(this, mucPrivMsg, pEid, mucnoexist, mucRoom));
                        break;
                    }
                    break;
                case 101:
                    // an invitation: its notification opens AutoJoinAccActivity for the room
                    final String invitedRoom = intent.getStringExtra("xmpp_mucroom");
                    final String invitation = intent.getStringExtra("invitermsg");
                    app.workerExecutor.execute(new Runnable() {
                        public void run() {
                            long roomId = messageStore.getRoomIdByEucId(invitedRoom);
                            if (roomId == -1L) {
                                // a room the phone doesn't know gets its row first, under the name the server gives it
                                ChatMessage room = new ChatMessage();
                                room.setBody(invitedRoom);
                                try {
                                    // getXmppScript can return null, and the resulting
                                    // NullPointerException is caught like any failure of
                                    // getRoomInfo. In that case the user part of the room JID is
                                    // used, just as it is for an empty name.
                                    String name = MmsApp.getXmppScript().getRoomInfo(invitedRoom).getName();
                                    room.setJid(TextUtils.isEmpty(name) ? XmppUtils.getUsername(invitedRoom) : name);
                                } catch (Exception e) {
                                    room.setJid(XmppUtils.getUsername(invitedRoom));
                                }
                                // The new row's id is parsed from the returned content URI.
                                roomId = ContentUris.parseId(messageStore.insertChatRoom(room));
                            }
                            MessagingNotification.blockingUpdateNewMessageIndicator(MmsApp.instance, roomId,
                                    invitedRoom, 5, 0L, System.currentTimeMillis(), invitation);
                        }
                    });
                    break;
                // Subject changes are only logged.
                case 60:
                    String subject = intent.getStringExtra("xmpp_subject");
                    String mucRoom1 = intent.getStringExtra("xmpp_mucroom");
                    if(DebugLog.enabled) DebugLog.log("MmsApp", mucRoom1 + " subject changed to \"" + subject + "\" by " + participant);
                    break;
                case 63:
                    mucRoom = intent.getStringExtra("xmpp_mucroom");
                    // A missing result reads as MucResultCode.OTHER_ERROR's ordinal.
                    int errcode = intent.getIntExtra("xmpp_result", MucResultCode.OTHER_ERROR.ordinal());
                    String muc_nickname = intent.getStringExtra("xmpp_muc_nickname");
                    if(DebugLog.enabled) DebugLog.log("MmsApp",muc_nickname + " join " + mucRoom + " ok ? " + errcode);
                    // ITEM_NOT_FOUND removes the local room row and its conversation snippet. Any
                    // other result leaves the store untouched.
                    if(errcode == MucResultCode.ITEM_NOT_FOUND.ordinal()){
                        ChatMessage line = this.app.messageStore.getChatRoomByEucId(mucRoom);
                        if(line!=null){
                            this.app.messageStore.deleteChatRoom(line.getId());
                            this.app.messageStore.deleteConversationSnippet(line.getId());
                        }
                    }
                    // Every join result, success or failure, is rebroadcast within this package as
                    // JOINECU_ACTION with the room, nickname and result code.
                    Intent broadIntent = new Intent("org.ralvoto.messages.JOINECU_ACTION");
                    broadIntent.putExtra("xmpp_mucroom", mucRoom);
                    broadIntent.putExtra("xmpp_muc_nickname", muc_nickname);
                    broadIntent.putExtra("xmpp_result", errcode);
                    broadIntent.setPackage(this.app.getPackageName());
                    this.app.sendBroadcast(broadIntent);
                    break;
                case 64:
                    mucRoom = intent.getStringExtra("xmpp_mucroom");
                    boolean can = intent.getBooleanExtra("xmpp_result", false);
                    muc_nickname = intent.getStringExtra("xmpp_muc_nickname");
                    if(DebugLog.enabled) DebugLog.log("MmsApp", muc_nickname + " leave " + mucRoom + " leave ok ? " + can);
                    // Auto-join is disabled for the room whatever the leave result was; can is
                    // only logged.
                    MessageStore.getInstance(this.app.getApplicationContext()).disableAutoJoin(mucRoom);
                    break;
                // Occupant joins and leaves are only logged.
                case 81:
                    participant = intent.getStringExtra("xmpp_muc_participant");
                    mucRoom = intent.getStringExtra("xmpp_mucroom");
                    if(DebugLog.enabled) DebugLog.log("MmsApp", participant + " has joined muc " + mucRoom);
                    break;
                case 82:
                    participant = intent.getStringExtra("xmpp_muc_participant");
                    mucRoom = intent.getStringExtra("xmpp_mucroom");
                    String pParticipant = XmppUtils.getResource(participant);
                    if(DebugLog.enabled) DebugLog.log("MmsApp", participant + " has leaved muc " + mucRoom + ";" + pParticipant);
                    break;
                case 65:
                    can = intent.getBooleanExtra("xmpp_result", false);
                    mucRoom = intent.getStringExtra("xmpp_mucroom");
                    String occpantId = intent.getStringExtra("xmpp_muc_nickname");
                    // A nickname change rewrites occupant_id on this account's own occupant row
                    // for the room. When getSelfOccupantRowId returns 0 or less, no row is
                    // updated.
                    MessageStore store = MessageStore.getInstance(this.app.getApplicationContext());
                    long roomId = store.getRoomIdByEucId(mucRoom);
                    long dbId = store.getSelfOccupantRowId(roomId);
                    if(dbId>0){
                        ContentValues values = new ContentValues();
                        values.put("occupant_id", occpantId);
                        store.updateOccupantById(dbId, values);
                    }
                    if(DebugLog.enabled) DebugLog.log("MmsApp", " ------ XMPP_EMTYPE_MUC_USER_NICKCHANGED result : " + can + " rommJid " + mucRoom + " occpantId " + occpantId + " roomId " + roomId + " dbId " + dbId);
                    break;
                case 67:
                    mucRoom = intent.getStringExtra("xmpp_mucroom");
                    // Auto-join is disabled first. The toast then shows the room row's getJid
                    // value, or an empty string when no row exists.
                    this.app.messageStore.disableAutoJoin(mucRoom);
                    ChatMessage line = this.app.messageStore.getChatRoomByEucId(mucRoom);
                    Toast.makeText(this.app.getApplicationContext(), this.app.getApplicationContext().getResources().getString(R.string.em_toast_gc_kicked_out, line!=null?line.getJid():""), 0).show();
                    break;
                // Displayed notices are only logged; the receipts below queue EucInviteTask when
                // an eid is present.
                case 13:
                    pEid = intent.getStringExtra("xmpp_eid");
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "RalvotoXMPPConstants.XMPP_EMTYPE_DISPLAYED, eid = " + pEid + ", from " + participant);
                    break;
                case 12:
                    pEid = intent.getStringExtra("xmpp_eid");
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "RalvotoXMPPConstants.XMPP_EMTYPE_RECEIPT, eid = " + pEid + ", from " + participant);
                    if(pEid!=null) {
                        app.workerExecutor.execute(new EucInviteTask(this, mucPrivMsg, pEid));
                        break;
                    }
                    break;
                case 20:
                    int dbId2 = intent.getIntExtra("xmpp_dbid", -1);
                    String forMucRoom = intent.getStringExtra("xmpp_mucroom");
                    pEid = intent.getStringExtra("xmpp_eid");
                    boolean result = intent.getBooleanExtra("xmpp_result", false);
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "EUC receiver send message to " + forMucRoom + " -- dbID=" + dbId2 + ", eid = " + pEid + ". from " + participant + ", result=" + result);
                    // A row id of -100 skips the send result entirely, while -1 (a missing id)
                    // still queues a task. With an eid, EucStatusTask runs; without one,
                    // EucAlertTask receives the null eid.
                    if(dbId2!=-100){
                        if(pEid!=null) {
                            app.workerExecutor.execute(new EucStatusTask(this, mucPrivMsg, dbId2, pEid));
                            break;
                        }else {
                           app.workerExecutor.execute(new EucAlertTask(this, mucPrivMsg, dbId2, pEid));
                            break;
                        }
                    }
                    break;
                case 21:
                    String to = intent.getStringExtra("xmpp_to");
                    String forRoom = XmppUtils.getBareJid(to);
                    // A missing status reads as FT_ERROR's ordinal. A missing xmpp_file makes the
                    // whole event a no-op at the isEmpty check below.
                    int result2 = intent.getIntExtra("xmpp_result_filetransfer", FileTransferStatus.FT_ERROR.ordinal());
                    String filename = intent.getStringExtra("xmpp_file");
                    long fileSize = intent.getLongExtra("xmpp_file_size", -1);
                    String digestName = intent.getStringExtra("xmpp_file_digest");
                    String uri = intent.getStringExtra("xmpp_file_uri");
                    int fileDbId = intent.getIntExtra("xmpp_dbid", -1);
                    String secret = intent.getStringExtra("xmpp_file_accesspasswd");
                    String fThumbName = intent.getStringExtra("xmpp_dav_remote_filethumb");
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "XMPP_EMTYPE_RESULT_FILE " + result2 + ", dbId= " + fileDbId + ", filename=" + filename + " fileSize=" + fileSize + " access_uri=" + uri + ", passwd= ***");
                    if(TextUtils.isEmpty(filename)) {
                        break;
                    }
                    // A download, when started, runs on a fresh Thread rather than the worker, so
                    // a long transfer does not hold up queued message tasks. EucSendTask is queued
                    // either way.
                    if(result2==FileTransferStatus.FT_OK.ordinal()){
                        if(!XmppUtils.isZeroCode(secret)){
                            new Thread(new FileDownloadTask(this, cxt, digestName, uri, secret)).start();
                        }
                        app.workerExecutor.execute(new EucSendTask(this, mucPrivMsg, filename, fileSize, digestName, fileDbId, to, cxt, uri, forRoom, fThumbName));
                        break;
                    }else {
                        // Cancel and pause change nothing. A running transfer marks the row
                        // pending in both the private and the group branch, and any other status
                        // has no effect.
                        if(result2!=FileTransferStatus.FT_CANCEL.ordinal() && result2!=FileTransferStatus.FT_PAUSE.ordinal()){
                            if(result2==FileTransferStatus.FT_RUNNING.ordinal()){
                                if(mucPrivMsg) {
                                    this.messageStore.markFilePending(fileDbId);
                                    break;
                                }else {
                                    this.messageStore.markFilePending(fileDbId);
                                    break;
                                }
                            }else if(result2==FileTransferStatus.FT_REFUSED.ordinal()) {
                            }
                            break;
                        }else{
                            break;
                        }
                    }
                case 25:
                    long acceptSize = intent.getLongExtra("xmpp_file_progress", -1);
                    filename = intent.getStringExtra("xmpp_file");
                    fileSize = intent.getLongExtra("xmpp_file_size", -1);
                    digestName = intent.getStringExtra("xmpp_file_digest");
                    fileDbId = intent.getIntExtra("xmpp_dbid", -1);
                    if(DebugLog.enabled) DebugLog.log("MmsApp", "XMPP_EMTYPE_FILEPROGRESS onReceive, dbId= " + fileDbId + ", filename " + filename + " fileSize " + fileSize + " accpetSize " + acceptSize);
                    // Progress needs a file name. EucCountTask receives the total size and the
                    // accepted byte count, each -1 when absent.
                    if(!TextUtils.isEmpty(filename)){
                        app.workerExecutor.execute(new EucCountTask(this, mucPrivMsg, filename, fileSize, acceptSize, digestName, fileDbId));
                        break;
                    }else {
                        break;
                    }
                case 80:
                    occpantId = intent.getStringExtra("xmpp_muc_nickname");
                    String inMucRoom = intent.getStringExtra("xmpp_mucroom");
                    // The cached hash of room and nickname goes to startOccupantUpdate, which runs
                    // on its own thread. The return here has the same effect as break.
                    String muchashCode = XmppUtils.getCachedHash(inMucRoom, occpantId);
                    app.startOccupantUpdate(cxt, muchashCode, occpantId, inMucRoom);
                    return;
                default:
                    break;
            }
        }
    }
}
