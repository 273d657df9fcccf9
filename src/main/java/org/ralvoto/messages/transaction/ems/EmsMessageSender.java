/*
 * Sends one composed outgoing message over the XMPP-based channel. send() first stores one row per
 * text, audio or file segment through insertSendRecords, which fills request.recipients with row
 * ids. It then takes the recipient's eid, jid and cid from a cached ContactInfo or a bound local
 * contact, or hands off to a background TargetEidTask. Once the identity is known, executeSend
 * re-reads each stored row and dispatches it by emessage_type: text goes through sendText, or
 * through PgpIntentService when secret, and files go through EmsFileSender. Rows with no online
 * target fall back to sendEncrypted or are marked special, and executeSendForNotBindAfterGetEid
 * applies only those offline branches.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.common.account.AccountHelper;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.model.MediaInfo;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public final class EmsMessageSender {

    /**
     * Application context taken in the constructor, used for queries, toasts, settings and
     * starting the PGP service.
     */
    protected final Context context;

    /**
     * DAO that writes and updates the outgoing rows whose ids end up in request.recipients.
     */
    final SendEmsDao messageStore;
    final EmsFileSender xmppSender;

    /**
     * The only request this sender handles; send() and retry() both work on it, and each
     * insertSendRecords call replaces its recipients list.
     */
    private final EmsRecipient request;
    /**
     * Reassigned for every secret text row in executeSend, so it refers only to the handler of the
     * most recently started encryption.
     */
    private EmsMessageHandler replyHandler;
    /**
     * Receives the what 10, 11 and 12 messages posted by send() and TargetEidTask; it is
     * package-visible so that TargetEidTask can post to it.
     */
    final EidResultHandler handler = new EidResultHandler(this);


    public EmsMessageSender(Context context,EmsRecipient request) {
        this.context = context.getApplicationContext();
        this.messageStore = new SendEmsDao(context);
        this.xmppSender = new EmsFileSender(context);
        this.request = request;
    }

    /**
     * Treats every stored row of data as an offline delivery without looking at targetJid. Text
     * rows (types 1 and 6) go through sendEncrypted and their row is deleted when all the version,
     * online-file and plain-SMS checks pass, the privacy type needs no encryption and the address
     * is usable; otherwise the row is marked special. File rows (types 2, 3, 5) are pushed to the
     * eid or number when auto-send of offline files is on. Other types, and rows whose query
     * failed (type stays -1), are skipped.
     */
    final void executeSendForNotBindAfterGetEid(EmsRecipient data) {
        for (int i = 0, size = data.recipients.size(); i < size; i++) {

            int dbid = data.recipients.get(i);
            String address = null;
            String body = null;
            String subject = null;
            long threadId = 0;
            int msgType = -1;
            Cursor cursor = null;

            try {
                // Reads one row by _id; the values below are read back by column index in this
                // projection order, so the projection and the getters must change together.
                cursor = context.getContentResolver().query(EmessageContract.CONTENT_URI,
                        new String[]{"body", "subject", "emessage_type", "address", "thread_id"},
                        "_id = ?", new String[]{String.valueOf(dbid)}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    body = cursor.getString(0);
                    subject = cursor.getString(1);
                    msgType = cursor.getInt(2);
                    address = cursor.getString(3);
                    threadId = cursor.getLong(4);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // Computed per row, because the plain-SMS test uses that row's own subject and body.
            boolean isLevelV = MessageUtils2.isFullVersion(context) && MessageUtils.shouldReceiveOnlineFiles(context)
                    && PgpKeyLookup.isPlainSmsAllowed(subject, body);
            if (DebugLog.DEBUG)
                DebugLog.d("EmsMessageSender", "executeSendForNotBindAfterGetEid type : " + msgType);

            switch (msgType) {
                case 1:
                case 6: {
                    // isNeedEncrypt must be false, meaning the privacy type carries neither the
                    // OTR nor the secret flag; after the hand-off the local row is deleted.
                    if (isLevelV && !isNeedEncrypt(data.privacyType) && !MessageUtils.isEmptyOrZeroPrefix(address)) {
                        sendEncrypted(address, body, threadId, data.privacyType);
                        MessageStore.getInstance(context).deleteMessage(dbid);
                    } else {
                        MessageStore.getInstance(context).markSpecialType(dbid);
                    }
                    break;
                }

                case 2:
                case 3:
                case 5: {
                    boolean checkOffline = HomeSettings.getBoolean2(context, "auto_send_offline_files_key", true);
                    if (checkOffline) {
                        // The row is bound to the target eid and marked accepted before its file
                        // path is read and the file is sent.
                        messageStore.setEmessageAddressAndType(dbid, data.targetEid);
                        messageStore.setUserStatusAccepted(dbid);
                        String path = messageStore.getFilePath(dbid);

                        // eidBased requests are addressed by targetEid, others by the raw number;
                        // the same value is also passed as the last argument.
                        String destination = data.eidBased ? data.targetEid : data.number;
                        xmppSender.sendEmsFile(destination, path, dbid, data.privacyType,
                                false, destination);
                    } else {
                        MessageStore.getInstance(context).markSpecialType(dbid);
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Long toast showing the em_toast_pgp_encrypt_failed string.
     */
    final void showEncryptFailedToast() {
        Toast.makeText(context, context.getResources().getString(R.string.em_toast_pgp_encrypt_failed), Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the rows first, so every later path works on request.recipients. With no account, a
     * local contact bound to an eid/cid pair is used; otherwise a known-account number posts what
     * 11 at once when it is recent or not a valid phone, else starts a background lookup, and any
     * other number posts what 11. In all of those cases send returns without calling executeSend.
     * With an account, an expired known account is refreshed through fetchTargetEid, and otherwise
     * executeSend runs directly.
     */
    public final void send() {
        EmsRecipient data = request;

        insertSendRecords(data);

        ContactInfo userInfo = data.account;
        if (userInfo == null) {

            // prefetch userInfo, if userInfo==null query from contacts which bound ralvoto
            String[] eidCid = null;

            final Context context = this.context;
            String normalizedNumber = data.number;
            // The contact search uses data.number, while the eid lookup and the new ContactInfo
            // use normalizedNumber.
            String contactId = MessageUtils.findContactId(context, normalizedNumber, null);
            if (!TextUtils.isEmpty(contactId))
                eidCid = ContactHelper.getRalvotoInfoByContactAndPhone(context, contactId, data.normalizedNumber);
            if (eidCid != null) {
                if (DebugLog.DEBUG)
                    DebugLog.d("EmsMessageSender", "senForNumber,userInfo == null  eidCid " + eidCid);
                userInfo = new ContactInfo();
                // eidCid is read as a pair: index 0 is the eid and index 1 the cid.
                userInfo.setEid(eidCid[0]);
                userInfo.setCid(eidCid[1]);
                userInfo.setNumber(data.normalizedNumber);
                userInfo.setUpdateTime((Long.valueOf(System.currentTimeMillis())));
                // Stored with the current millisecond time as its update time before the send
                // continues with this new record.
                ContactLookup.insertUserData(context, userInfo);
            } else {
                if (MessageUtils2.isKnownAccount(data.normalizedNumber)) {
                    String prePhoneNumber = MessageUtils2.getEmail(context);
                    String clientId = AccountHelper.getClientId(context);
                    if (MessageStore.getInstance(context).isRecentNumber(data.normalizedNumber)
                            || !MessageUtils.isValidPhone(data.normalizedNumber)) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("EmsMessageSender", "senForNumber, insert data for getting eid");
                        }
                        Message message = new Message();
                        message.obj = data;
                        message.what = 11;
                        handler.sendMessage(message);
                    } else {
                        fetchTargetEid(data, clientId, prePhoneNumber, data.normalizedNumber);
                    }
                } else {
                    Message message = new Message();
                    message.obj = data;
                    message.what = 11;
                    handler.sendMessage(message);
                }
                // Returning here leaves the rows as inserted; the handler or the lookup thread
                // continues from the what 10, 11 or 12 message.
                return;
            }
        }


        data.targetEid = userInfo.getEid();
        data.targetJid = userInfo.getJid();
        data.targetCid = userInfo.getCid();
        // The identity came from an account record rather than an eid-addressed request, so
        // eidBased is reset to false.
        data.eidBased = false;

        if (userInfo.isExpired() && MessageUtils2.isKnownAccount(data.normalizedNumber)) {
            if (DebugLog.DEBUG)
                DebugLog.d("EmsMessageSender", "senForNumber,userInfo.isExpired()...");

            String prePhoneNumber = MessageUtils2.getEmail(context);
            String clientId = AccountHelper.getClientId(context);
            // TargetEidTask reads sent=true to skip saving the number on error, and executeSend
            // passes it to updateRalvotoUserInfo as the save flag.
            data.sent = true;
            fetchTargetEid(data, clientId, prePhoneNumber, data.normalizedNumber);
        } else {
            // request is the same object as data.
            executeSend(request, false);
        }
    }

    /**
     * Inserts fresh rows for the same request and sends them at once with whatever target ids it
     * already carries, with no eid lookup.
     */
    public final void retry() {
        insertSendRecords(this.request);
        executeSend(this.request, false);
    }

    /**
     * Splits the request into stored rows and collects their ids in a new data.recipients list,
     * dropping ids from any earlier call. In the mixed path each String segment of
     * originalRecipients becomes a text row and each MediaInfo an online-file row; otherwise a
     * single row holds data.text. The audio tag goes onto the first text or audio row created here
     * and is then cleared, so at most one such row carries it.
     */
    void insertSendRecords(final EmsRecipient data) {

        final IconTextDrawableSpan[] attachments = data.attachments;

        // data.audio must be non-null; only the string form of its tag is stored.
        String audioTag = data.audio.getTag() == null ? null : data.audio.getTag().toString();

        // 这里只在发送多图的时候才为遍历。
        final boolean isMulti = attachments != null;

        String text = null;
        data.recipients = new ArrayList<Integer>();

        // jidChecked alone also selects this path even when attachments is null; isMulti then
        // stays false, so every marker is stripped from the text.
        if (data.jidChecked || (isMulti && (attachments.length > 0))) {
            List<Object> contents = data.originalRecipients;
            int dbid;

            // True when any element is a String; then MediaInfo items never get the standalone
            // audio row, and audio can only attach through a String segment.
            boolean hasSpan = false;

            for (int i = 0, size = contents.size(); i < size; i++) {
                if (contents.get(i) instanceof String) {
                    hasSpan = true;
                    break;
                }
            }

            for (int i = 0, size = contents.size(); i < size; i++) {
                Object obj = contents.get(i);
                if (obj instanceof String) {
                    text = ((String) obj).replace("img_ralvoto_tag", "").trim();
                    if (!isMulti) {
                        text = text.replace("\u2593", "");
                    }

                    // Segments that are empty after trimming and removing newlines produce no row
                    // and insert no attachments.
                    if (!TextUtils.isEmpty(text.replace("\n", ""))//忽略空字符串
                            ) {
                        // 图文交替时，位置的确定。
                        int position = -1;
                        if (isMulti && (attachments.length > 0)) {
                            position = text.indexOf("\u2593");
                            if (position >= 0) {
                                text = text.replace("\u2593", "");
                            }
                        }

                        if (position == 0) {
                            boolean addAudio = text.replace("\n", "").length() == 0;
                            if (addAudio && audioTag != null) {
                                // For eidBased requests the number argument is empty and the
                                // target argument carries targetEid.
                                dbid = messageStore.insertEmessage(data.threadId, data.eidBased ? "" : data.number, "",
                                        audioTag, "", data.eidBased ? data.targetEid : "", data.privacyType);
                                data.recipients.add(dbid);
                                audioTag = null;
                            }
                            xmppSender.insertOnlineFiles(attachments, data);
                            if (addAudio) {
                                continue;
                            }
                        }

                        dbid = messageStore.insertEmessage(data.threadId, data.number, text,
                                audioTag, "", data.eidBased ? data.targetEid : "", data.privacyType);
                        data.recipients.add(dbid);

                        audioTag = null;

                        // A marker after some text inserts the attachments after this text row.
                        if (position > 0) {
                            xmppSender.insertOnlineFiles(attachments, data);
                        }
                    }
                } else if (obj instanceof MediaInfo) {
                    // An audio row before a media item is written only when the list has no String
                    // segment.
                    if (audioTag != null && !hasSpan) {
                        dbid = messageStore.insertEmessage(data.threadId, data.number, "",
                            audioTag, "", data.eidBased ? data.targetEid : "", data.privacyType);
                        data.recipients.add(dbid);
                        audioTag = null;
                    }
                    xmppSender.insertOnlineFileForBitmap(data, (MediaInfo) obj);
                }
            }
        } else {

            // Single-row path; a null data.text is stored as null.
            if (data.text != null) {
                text = data.text.toString();
            }

            int rid = messageStore.insertEmessage(data.threadId, data.number, text,
                audioTag, "", data.eidBased ? data.targetEid : "", data.privacyType);

            data.recipients.add(rid);
        }
    }


    /**
     * Re-reads each row id in data.recipients and dispatches it by emessage_type. An empty
     * targetJid sends types 1, 6 and 2 down the offline route, while types 3 and 5 go offline when
     * fullJid is empty. Secret text is encrypted through PgpIntentService, other text goes through
     * sendText, and files go to fullJid. When update is true and a jid exists, the contact cache
     * is written once after the loop unless the normalized number is a formatted phone number.
     */
    final void executeSend(EmsRecipient data, boolean update) {
        // Must run before targetJid is read, because the values below are captured once for the
        // whole loop.
        data.initTargetJid();

        String targetJid = data.targetJid;
        String targetEid = data.targetEid;
        String targendCid = data.targetCid;

        if (!TextUtils.isEmpty(targetEid) && !TextUtils.isEmpty(targendCid)) {
            // fullJid is built only when both eid and cid are present, using the fixed chat domain
            // and the normalized number.
            data.fullJid = XmppUtils.buildJid(targetEid, "xmpp.chat.example", targendCid, data.normalizedNumber);
        }

        ContactInfo userInfo = data.account;

        List<Integer> msgIds = data.recipients;

        // Captured before the loop; the initActiveFullJid calls inside the loop do not change
        // these flags.
        boolean isJidEmpty = TextUtils.isEmpty(targetJid);
        boolean isFullJidEmpty = TextUtils.isEmpty(data.fullJid);
        boolean isLevelV = MessageUtils2.isFullVersion(context) && MessageUtils.shouldReceiveOnlineFiles(context);

        for (int i = 0, size = msgIds.size(); i < size; i++) {

            int dbid = msgIds.get(i);
            String address = null;
            String body = null;
            String subject = null;
            long threadId = 0;
            int msgType = -1;
            Cursor cursor = null;

            try {
                cursor = context.getContentResolver().query(EmessageContract.CONTENT_URI,
                        new String[]{"body", "subject", "emessage_type", "address", "thread_id"},
                        "_id = ?", new String[]{String.valueOf(dbid)}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    body = cursor.getString(0);
                    subject = cursor.getString(1);
                    msgType = cursor.getInt(2);
                    address = cursor.getString(3);
                    threadId = cursor.getLong(4);
                    if (DebugLog.DEBUG) {
                        logDebug("executeSendEMessage", "dbid=" + dbid + " text=" + body +
                                " subject=" + subject + " eMessageType=" + msgType + " address=" + address);
                    }

                } else {
                    // A missing row gets type -1, which falls to default, so nothing is sent for
                    // it.
                    body = null;
                    subject = null;
                    threadId = 0;
                    msgType = -1;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // The subject/body check is applied per row, so one row failing it does not affect
            // the offline push of later rows.
            boolean rowLevelV = isLevelV && PgpKeyLookup.isPlainSmsAllowed(subject, body);

            switch (msgType) {
                case 1:
                case 6: {

                    /**
                     * 如果 targetJid 为空则认为是离线消息则进入以下的判断
                     */
                    if (isJidEmpty) {
                        if (rowLevelV && !isNeedEncrypt(data.privacyType) && !MessageUtils.isEmptyOrZeroPrefix(address)) {
                            sendEncrypted(address, body, threadId, data.privacyType);
                            MessageStore.getInstance(context).deleteMessage(dbid);
                        } else {
                            MessageStore.getInstance(context).markSpecialType(dbid);
                        }
                        break;
                    }

                    // Online text: the row is addressed to the eid before sending.
                    messageStore.setEmessageAddress(dbid, targetEid);
                    if (isSecert(data.privacyType)) {
                        if (DebugLog.DEBUG)
                            logDebug("sendEmsText", "targetJid=" + targetJid + " dbid＝" + dbid +
                                    " sendSubject=" + subject + " privacyType" + data.privacyType + " sendText=" + body);

                        // The contact search starts from the number and switches to the first
                        // contact's number and display name when contacts are present.
                        String pgpemail = null;
                        if (data.number != null) {
                            pgpemail = data.number;
                        }

                        String pgpdisplayname = null;
                        // only the first contact is used
                        if (data.contact != null && data.contact.size() > 0) {
                            Contact contact = (Contact) data.contact.get(0);
                            pgpemail = contact.getNumber();
                            pgpdisplayname = contact.getDisplayName();
                        }

                        String masterkeyid;
                        long kid = 0;
                        // The contact search runs only when number is non-empty, even if pgpemail
                        // came from a contact.
                        if (!TextUtils.isEmpty(data.number)) {
                            masterkeyid = MessageUtils.findContactId(context, pgpemail, pgpdisplayname);
                            if (!TextUtils.isEmpty(masterkeyid)) {
                                // A found contact id is parsed into kid; 0 means nothing was found
                                // yet.
                                kid = Long.parseLong(masterkeyid);
                            }
                        }

                        // fall back to contact ids looked up by the target eid
                        if (kid == 0) {
                            List<String> needInsertContact = ContactHelper.findContactIdsByEmail(context, data.targetEid);
                            if (needInsertContact.size() > 0) {
                                kid = Long.parseLong(needInsertContact.get(0));
                            }
                        }

                        if (kid == 0) {
                            if (DebugLog.DEBUG)
                                logDebug("sendEmsText", "================================== can not get contacts by email : "
                                        + data.number);
                            Toast.makeText(context, "not bind ", Toast.LENGTH_SHORT).show();
                            // Short literal toast; the row is still marked with markAsSecretSent.
                            messageStore.markAsSecretSent(dbid);
                        } else {
                            // Maps the contact id to a PGP master key id; a result of 0 shows the
                            // em_toast_pgp_encrypt_expired toast and marks the row as secret sent.
                            kid = PgpKeyLookup.getMasterKeyId(context, kid + "");
                            if (DebugLog.DEBUG) {
                                logDebug("sendEmsText", "=====================================masterkeyid=" + kid);
                            }
                            if (kid == 0) {
                                Toast.makeText(context, context.getResources().getString(R.string.em_toast_pgp_encrypt_expired), Toast.LENGTH_LONG).show();
                                messageStore.markAsSecretSent(dbid);
                            } else {

                                long[] encryptionKeyIds = null;
                                long defaultmasterkeyid = MessageUtils2.getDefaultMasterKeyId(context);
                                // Adds the user's default key as a second recipient unless it is 0
                                // or the same key: kid 42 with default 7 gives {42, 7}, while kid
                                // 7 with default 7 gives {7}.
                                if (defaultmasterkeyid != 0 && kid != defaultmasterkeyid) {
                                    encryptionKeyIds = new long[]{kid, defaultmasterkeyid};
                                } else {
                                    encryptionKeyIds = new long[]{kid};
                                }

                                // getBytes() without arguments uses the platform default charset.
                                byte[] inputBytes = body.getBytes();

                                Bundle data1 = new Bundle();
                                {
                                    // Request options: target 1, ASCII armor on, signing off.
                                    data1.putInt("target", 1);
                                    data1.putLongArray("encryption_keys_ids", encryptionKeyIds);
                                    data1.putByteArray("message_bytes", inputBytes);
                                    data1.putBoolean("generate_signature", false);
                                    data1.putBoolean("use_ascii_armor", true);
                                }

                                Intent intent = new Intent(context, PgpIntentService.class);
                                intent.setAction("org.ralvoto.messages.openpgp.intent.ENCRYPT_SIGN");

                                intent.putExtra("data", data1);

                                // Records whether a default key was added; it is passed to the
                                // reply handler.
                                final boolean backup = defaultmasterkeyid != 0;
                                // A reply handler is created for each encrypted row, so each reply
                                // uses that row's targetJid, dbid and subject.
                                replyHandler = new EncryptedSendHandler(this, this, targetJid, dbid, subject,
                                        data.privacyType, backup);
                                // Create a new Messenger for the communication back
                                Messenger messenger = new Messenger(replyHandler);
                                intent.putExtra("messenger", messenger);

                                // Encryption runs in the service; the loop moves on to the next
                                // row without waiting for the reply.
                                context.startService(intent);

                            }
                        }
                    } else {
                        // Non-secret online text is sent with the row's own subject.
                        sendText(targetJid, body, dbid, subject, data.privacyType);
                    }
                    break;
                }

                // Type 2 tests targetJid for emptiness, whereas types 3 and 5 test fullJid.
                case 2: {
                    if (isJidEmpty) {
                        if (DebugLog.DEBUG)
                            logDebug("sendOfflineFileUseSpans", "  jidEmpty=" + isJidEmpty + " dbid=" + dbid);


                        // Defaults to true, so offline files are sent automatically unless the
                        // setting is turned off.
                        boolean checkOffline = HomeSettings.getBoolean2(context,
                                "auto_send_offline_files_key", true);
                        if (checkOffline) {
                            messageStore.setUserStatusAccepted(dbid);
                            messageStore.setEmessageAddressAndType(dbid, data.targetEid);
                            String path = messageStore.getFilePath(dbid);

                            String destination = data.eidBased ? data.targetEid : data.number;
                            // The offline send passes false and the eid or number as the last
                            // argument; the online branch below passes true and the row's address.
                            xmppSender.sendEmsFile(destination, path, dbid, data.privacyType,
                                    false, destination);
                        } else {
                            MessageStore.getInstance(context).markSpecialType(dbid);
                        }
                    } else {

                        // Online type 2 rows refresh fullJid before each send and send to it
                        // directly.
                        data.initActiveFullJid();

                        messageStore.setEmessageAddress(dbid, data.targetEid);
                        String fullJid = data.fullJid;
                        String path = messageStore.getFilePath(dbid);

                        xmppSender.sendEmsFile(fullJid, path, dbid, data.privacyType,
                                true, address);
                    }
                    break;
                }

                case 3:
                case 5: {
                    if (isFullJidEmpty) {
                        boolean checkOffline = HomeSettings.getBoolean2(context,
                                "auto_send_offline_files_key", true);
                        if (DebugLog.DEBUG)
                            logDebug("sendOfflineFileUseSpans", "fullJidEmpty=" + isFullJidEmpty +
                                    " autoOffline=" + checkOffline + " dbid=" + dbid);
                        if (checkOffline) {
                            messageStore.setUserStatusAccepted(dbid);
                            messageStore.setEmessageAddressAndType(dbid, data.targetEid);

                            String path = messageStore.getFilePath(dbid);

                            String destination = data.eidBased ? data.targetEid : data.number;
                            xmppSender.sendEmsFile(destination, path, dbid, data.privacyType,
                                    false, address);
                        } else {
                            MessageStore.getInstance(context).markSpecialType(dbid);
                        }

                    } else {
                        data.initActiveFullJid();
                        String path = messageStore.getFilePath(dbid);
                        String fullJid = data.fullJid;
                        if (DebugLog.DEBUG)
                            logDebug("executeSendEMessage", "fullJidEmpty=" + isFullJidEmpty +
                                    " data.targetFullJid=" + data.fullJid + " dbid=" + dbid);

                        // isTarget is true when targetEid is empty; the row's address and
                        // direction are still updated, but the file is sent only when it is false.
                        boolean isTarget = TextUtils.isEmpty(data.targetEid);
                        messageStore.setEmessageAddressAndDirection(dbid, data.targetEid, isTarget);
                        //only send image to target eid
                        if (!isTarget) {
                            xmppSender.sendEmsFile(fullJid, path, dbid, data.privacyType,
                                    true, address);

                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // update data
        if (update && !isJidEmpty) {
            if (!XmppUtils.isFormattedPhoneNumber(data.normalizedNumber)) {
                // data.sent decides whether an existing ContactInfo is overwritten; a null account
                // always gets a new record.
                updateRalvotoUserInfo(data.sent, targetJid, targetEid, targendCid, userInfo,data.normalizedNumber);
            }
        }
    }

    /**
     * Builds the wire text for one row from the privacy bits of messageType and hands it to the
     * XMPP script. OTR messages first schedule a timed entry for the bare jid that ends after
     * otr_message_time_key, which defaults to 28800000 ms (8 hours). Encrypted text not flagged as
     * compressed first goes through decryptSecretMessage with the app's stored keys. Encrypted and
     * burn text are then encrypted with the default key and get the privacy spread link appended,
     * and the flag code prefix goes in front of any non-empty text and subject.
     */
    final void sendText(String targetJid, String text,
                        int messageId, String subject,
                        int messageType) {
        if (DebugLog.DEBUG)
            logDebug("sendEmsTextExcute", "targetJid=" + targetJid + " dbid＝" + messageId +
                    " sendSubject=" + subject + " privacyType" + messageType + " sendText=" + text);
        boolean isSecert = isSecert(messageType);
        boolean isEncrypted = isEncrypted(messageType);
        boolean isSilent = isSilent(messageType);
        boolean isBurn = isBurn(messageType);
        boolean needOTR = isNeedOTR(messageType);
        if (needOTR) {
            // Only the first part of the split jid is stored in the entry.
            String[] jids = XmppUtils.splitJid(targetJid);
            long time = HomeSettings.getLong2(context, "otr_message_time_key", Long.valueOf(28800000L));
            ActionEntry entry = new ActionEntry();
            entry.setEndTime(time + System.currentTimeMillis());
            entry.setAction("otr_timer_task_tag");
            entry.setAppend(jids[0]);
            TimedActionCache.getInstance(context).addEntry(entry);
        }

        if (isEncrypted) {
            //encrypt security string
            if (!isCompressed(messageType)) {
                String eid = MmsApp.getSecretKey();
                String key = MmsApp.getPublicKey();
                if (key != null && eid != null) {
                    text = XmppUtils.decryptSecretMessage(eid, text, key);
                } else
                    Log.e("xyz", " decrypt secret message faile eid == null || key == null");

            }
            text = XmppUtils.encryptWithDefaultKey(text);

            text = (MessageUtils.appendPrivacySpreadLink(context, text));

        } else if (isBurn) {
            text = XmppUtils.encryptWithDefaultKey(text);
            text = (MessageUtils.appendPrivacySpreadLink(context, text));
        }
        // The prefix encodes the four flags; an empty prefix leaves text and subject unchanged.
        String str = MessageStore.buildFlagCode(isSecert, isEncrypted, isSilent, isBurn);

        if (!TextUtils.isEmpty(str)) {
            if (DebugLog.DEBUG)
                logDebug("sendEmsText", " privacyType=" + messageType);
            if (!TextUtils.isEmpty(text)) {
                text = str + text;
            }
            if (!TextUtils.isEmpty(subject)) {
                subject = str + subject;
            }
            if (DebugLog.DEBUG) {
                // Debug only: decodes the prefix's first code point back into the four flag tests.
                int value = (int) str.codePointAt(0);
                logDebug("sendEmsText", "prefix=(" + str + ") " + " code : " + Integer.toString(value, 16) + " int:" + value +
                        " isTxtEncrypted  : " + MessageStore.isOptionOne(value) +
                        " isTxtSecert : " + MessageStore.isOptionTwo(value) +
                        " isTxtSlient : " + MessageStore.isOptionFour(value) +
                        " isTxtBurn : " + MessageStore.isOptionEight(value));
            }
        }

        final String sendSubject = subject;
        final String sendText = text;

        try {
            if (DebugLog.DEBUG)
                logDebug("sendEmsTextExcute", "getXMPPService().send targetJid=" + targetJid + " dbid＝" + messageId +
                        " subject=" + sendSubject + " text=" + sendText + " otr=" + needOTR);
            // Send exceptions are caught here; they are logged only in debug builds and the row is
            // not updated in this method.
            MmsApp.getXmppScript().sendMessage(targetJid, sendText, messageId, sendSubject, needOTR);
        } catch (Exception ex) {
            if (DebugLog.DEBUG)
                logDebug("sendEmsText", "Exception e=" + ex.getMessage());
        }
    }

    /**
     * Writes the resolved jid, eid and cid to the contact cache: an existing record is updated
     * only when isSent is true, and a missing one is always inserted with the normalized number.
     */
    final private void updateRalvotoUserInfo(boolean isSent, String targetJid, String targetEid, String targetCid,
                                            ContactInfo ci,String normalizedNumber) {

        boolean save = isSent;

        if (DebugLog.DEBUG)
            logDebug("updateRalvotoUserInfo", "update=" + save + " userInfo=" + ci);

        if (ci != null) {
            if (save) {
                ci.setJid(targetJid);
                ci.setEid(targetEid);
                ci.setCid(targetCid);
                ContactLookup.updateUserData(context, ci);
            }
        } else {
            if (DebugLog.DEBUG)
                logDebug("updateRalvotoUserInfo", "RalvotoUserUtils.insertUserData(mContext, userInfo)");
            ContactInfo userInfo = new ContactInfo();
            userInfo.setJid(targetJid);
            userInfo.setEid(targetEid);
            userInfo.setCid(targetCid);
            userInfo.setNumber(normalizedNumber);
            ContactLookup.insertUserData(context, userInfo);
        }
    }

    /**
     * Offline text goes out through PgpKeyLookup.sendEmsText; both callers delete the stored row
     * right after this returns.
     */
    private void sendEncrypted(String address, String body, long threadId,int privacyLevel) {

        PgpKeyLookup.sendEmsText(context, address, body, threadId, privacyLevel);
    }

    /**
     * Starts a new thread for each call, running TargetEidTask, which reports back through
     * handler. The resource is the second account credential, or empty when there are no
     * credentials.
     */
    private void fetchTargetEid(EmsRecipient request, String clientId, String prePhoneNumber, String preNumber) {

        if (DebugLog.DEBUG)
            logDebug("getTargetEid", "prePhoneNumber=" + preNumber + " data.isEmail=" + request.eidBased);

        String[] account = MessageUtils2.getAccountCredentials(context);
        String resource = account != null ? account[1] : "";
        new Thread(new TargetEidTask(this, request, clientId, prePhoneNumber, preNumber, resource)).start();
    }

    private static boolean isCompressed(int messageType) {

        return EmessageContract.isCompressed(messageType);
    }

    private static boolean isNeedOTR(int messageType) {

        return EmessageContract.isOtr(messageType);
    }

    private static boolean isEncrypted(int messageType) {

        return EmessageContract.isEncrypted(messageType);
    }

    private static boolean isSecert(int messageType) {

        return EmessageContract.isSecret(messageType);
    }

    private static boolean isBurn(int messageType) {

        return EmessageContract.isBurn(messageType);
    }

    private static boolean isSilent(int messageType) {

        return EmessageContract.isSilent(messageType);
    }

    /**
     * True for OTR or secret types; such rows never take the offline sendEncrypted path.
     */
    private static boolean isNeedEncrypt(int messageType) {

        return EmessageContract.isOtr(messageType) || EmessageContract.isSecret(messageType);
    }

    /**
     * Logs unconditionally; most callers check DebugLog.DEBUG first.
     */
    static void logDebug(String method, String msg) {
        Log.d("EmsMessageSender", method + "()... ====" + msg);
    }

}
