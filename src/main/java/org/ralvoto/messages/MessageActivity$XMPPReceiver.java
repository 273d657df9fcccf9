package org.ralvoto.messages;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;

import mobi.ralvoto.common.account.AccountHelper;
import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.acc.util.ActionMessage;
import org.ralvoto.messages.acc.util.Attachment;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.transaction.MessagingNotification;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.util.TimedActionCache;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.xmpp.AccNoticerMessage;
import org.ralvoto.messages.xmpp.FileTransferStatus;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.IXMPPScript;
import org.ralvoto.messages.xmpp.NotificationType;
import org.ralvoto.messages.xmpp.PermissionAction;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public class MessageActivity$XMPPReceiver extends BroadcastReceiver {

        private final IXMPPScript xmppConnection;

        public MessageActivity$XMPPReceiver(IXMPPScript xmppConnection) {
            this.xmppConnection = xmppConnection;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (!intent.getAction().equals("xmpp_receiver_broadcast")) {
                return;
            }

            if (XmppUtils.isMucIntent(intent) == true) {
                return;
            }

            boolean isSendOut = false;

            String from = intent.getStringExtra("xmpp_from");
            isSendOut = intent.getBooleanExtra("xmpp_send_status", false);

            if (from == null || from.length() <= 0 || isSendOut == true) {
                if (DebugLog.enabled)
                    DebugLog.debug("XMPPReceiver", " from " + from + " isSendOut " + isSendOut + " return");
                return;
            }

            String text = intent.getStringExtra("xmpp_text");
            String subject = intent.getStringExtra("xmpp_subject");

            int emessageType = intent.getIntExtra("xmpp_type", 0);
            String emessageId = intent.getStringExtra("xmpp_eid");
            int fileId = intent.getIntExtra("xmpp_dbid", -1);
            String filename = intent.getStringExtra("xmpp_file");
            long fileSize = intent.getLongExtra("xmpp_file_size", -1);
            String fileDigest = intent.getStringExtra("xmpp_file_digest");
            String accessUri = intent.getStringExtra("xmpp_file_uri");

            String userID = null;
            String clientID = null;

            String[] jids = XmppUtils.splitJid(from);
            if (jids != null) {
                userID = jids[0];
                if (jids.length >= 3)
                    clientID = jids[2];

                String virtualPhone = jids.length == 4 ? jids[3] : null;

                if (DebugLog.enabled) {
                    DebugLog.debug("XMPPReceiver", "onReceive   dbID " + fileId + " fileDigest " + fileDigest);
                    DebugLog.debug("XMPPReceiver", "onReceive access_uri " + accessUri);
                    DebugLog.debug("XMPPReceiver", "onReceive message id =" + emessageId + " fromClientID =" + clientID + " fromUserID " + userID);
                    DebugLog.debug("XMPPReceiver", "MesaageActivity onReceive   dbID " + fileId + " fileDigest " + fileDigest);
                }

                String rosterId = intent.getStringExtra("rosterId");
                String rosterAccId = intent.getStringExtra("rosterAccId");

                boolean isOfflineMsg = intent.getBooleanExtra("xmpp_offline_emsg", false);

                if (DebugLog.enabled)
                    DebugLog.debug("XMPPReceiver", "MesaageActivity onReceive   virtualPhone " + rosterId + " isOfflineMsg " + isOfflineMsg);

                String phoneNumber = null;

                if (!TextUtils.isEmpty(rosterId)) {
                    phoneNumber = rosterId;

                    boolean isSystemMessage = false;

                    if (AttachmentCodec.isEncodedLink(text)) {
                        ActionMessage actionMessage = null;

                        if (AttachmentCodec.isEncodedLink(text)) {
                            String content = text.substring(1);
                            actionMessage = new ActionMessage(content);
                        }

                        text = actionMessage.message;

                        if ("system_message_manage_action_cancel".equals(actionMessage.action)) {

                            isSystemMessage = true;

                            String targetJid = ContactHelper.getJidForPhoneNumber(context, phoneNumber);

                            if (!TextUtils.isEmpty(targetJid)) {
                                int position = targetJid.indexOf("/");
                                String targetClientId = targetJid.substring(position + 1);

                                DebugLog.info("roster", "----" + targetClientId);

                                String roomPass = XmppUtils.getCachedHash(XmppUtils.toChatroomJid(rosterAccId), XmppUtils.newRoomCode(context, 0));

                                String myPhone = AccountHelper.getAccountId(context);

                                String sendjid = MessageUtils2.getEmail(context);

                                Thread sThread = new Thread(new NoticeSyncTask(this, context, myPhone, sendjid, rosterAccId, roomPass, targetClientId));
                                sThread.start();
                            }

                        }
                    }

                    // Senders that are not in the contacts get an automatic cancel reply
                    if (ContactHelper.hasSystemContactWithPhone(context, phoneNumber) == false
                            && !isSystemMessage) {

                        String systemMessage = context.getString(R.string.em_reply_not_my_friend);

                        ActionMessage actionMessage = new ActionMessage("system_message_manage_action_cancel", systemMessage);
                        String content = "\ufde3" + actionMessage.toString();

                        try {
                            if (xmppConnection != null) {
                                String nickName = XmppUtils.getOccupantId(context, rosterAccId);
                                if (!TextUtils.isEmpty(nickName)) {
                                    String targetJid = XmppUtils.joinFields(from, nickName, rosterAccId);
                                    xmppConnection.addRoomWithOptions(targetJid, content, -1, null, false);

                                }
                            }


                        } catch (RemoteException ex) {
                            ex.printStackTrace();
                        }

                        return;
                    }
                } else {
                    phoneNumber = virtualPhone;
                }

                switch (emessageType) {
                    case 1: {

                        String userId = AccountHelper.getAccountId(context);

                        String[] imcAc = MessageUtils2.getAccountCredentials(context);

                        String email = null;

                        if (imcAc != null) {
                            if (!TextUtils.isEmpty(imcAc[0]) && !TextUtils.isEmpty(imcAc[1])) {
                                email = imcAc[0];
                            }
                        }

                        boolean isSecret = intent.getBooleanExtra("xmpp_otr", false);
                        if (isSecret) {
                            long otrMessageTimer = HomeSettings.getLong2(context, "otr_message_time_key", Long.valueOf(28800000L));

                            ActionEntry entry = new ActionEntry();
                            entry.setEndTime(otrMessageTimer + System.currentTimeMillis());
                            entry.setAction("otr_timer_task_tag");
                            entry.setAppend(userID);
                            TimedActionCache.getInstance(context).schedule(entry);
                        }

                        boolean isOfflineEmsg = intent.getBooleanExtra("xmpp_offline_emsg", false);
                        long offlinetime = intent.getLongExtra("xmpp_offline_emsg_timestamp", 0);

                        Attachment attachment = AttachmentCodec.decodeAttachment(text);
                        if (attachment != null) {
                            MessageData messageData = new MessageData(email, userId, from, userID, clientID, phoneNumber, subject, attachment.name, emessageId, 0, 0, isOfflineEmsg, offlinetime);

                            try {
                                MessageActivity.updateUserInfo(MessageActivity.appContext, messageData);

                            }catch(Exception ex){
                                ex.printStackTrace();
                            }

                            int msgType = attachment.type;

                            Uri messageUri = null;

                            String mimeType = MessageUtils.getMimeType(attachment.name);
                            String attachmentPath = resolveAttachmentPath(mimeType, attachment.name);
                            AttachmentCodec.setAttachmentPath(attachment, attachmentPath);

                            // type 3 is a voice file, type 1 an image
                            if (msgType == 3) {
                                if (DebugLog.enabled) Log.d("xmpprcv", "XMPPReceiver ChatRecord.CONTENT_TYPE_VOICE_FILE ");

                                int emMessageType = 5;
                                messageUri = MessageActivity.insertMessage(context, messageData, emMessageType);

                                MediaPlayer mediaPlayer = new MediaPlayer();
                                int totleTime = 0;

                                try {
                                    mediaPlayer.setDataSource(attachmentPath);
                                    mediaPlayer.prepare();

                                    totleTime = MessageUtils.toSeconds(mediaPlayer.getDuration());
                                    mediaPlayer.release();

                                } catch (Exception e) {
                                    mediaPlayer.release();
                                    e.printStackTrace();
                                }

                                MessageActivity.insertFinishedFile(context, ContentUris.parseId(messageUri), attachmentPath, 0, fileDigest, null, attachment.name, totleTime);

                                return;

                            } else if (msgType == 1) {
                                if (DebugLog.enabled) Log.d("xmpprcv", "XMPPReceiver ChatRecord.CONTENT_TYPE_IMAGE ");

                                File file = new File(attachmentPath);

                                String mycontent = context.getApplicationContext().getString(R.string.em_message_type_file_detail, file.getName());
                                messageData.message = mycontent;

                                int emMessageType = 2;
                                messageUri = insertIncomingMessage(context, messageData, emMessageType);

                                Context appContext = MessageActivity.appContext;
                                byte[] data = MessageUtils.decodeScaledBytes(attachmentPath);

                                MessageActivity.insertImageFile(context, ContentUris.parseId(messageUri), attachmentPath,
                                        file.length(), fileDigest, accessUri, file.getName(), data);

                                return;
                            }

                        }


                        if (DebugLog.enabled) DebugLog.debug("XMPPReceiver", "onReceive text " + text);
                        int encrypType = 0x0;
                        int privacyType = 0x0;

                        //评估body
                        // The leading code point marks the encryption and privacy type
                        if (!TextUtils.isEmpty(text)) {

                            int prefixCode = text.codePointAt(0);
                            if (MessageStore.isOptionEight(prefixCode)) {
                                encrypType |= 2;
                            }
                            if (MessageStore.isOptionFour(prefixCode)) {
                                encrypType |= 1;
                            }
                            if (MessageStore.isOptionTwo(prefixCode)) {
                                privacyType |= 1;
                            }

                            if (MessageStore.isOptionOne(prefixCode)) {
                                encrypType |= 4;
                            }

                            if (DebugLog.enabled) {
                                DebugLog.debug("XMPPReceiver", "onReceive  userId" + email + " encrypType=" + encrypType + " privacyType=" + privacyType + " prefixCode=" + prefixCode);
                            }

                            if (encrypType > 0x0 || privacyType > 0x0) {
                                text = text.substring(1);
                            }
                        }

                        if (privacyType == 1) {
                            text = MessageUtils.removeEmojiSpreadLinkLoose(text);
                        }

                        if (EmessageContract.isBurnType(encrypType)) {

                            String body = MessageUtils.removeEmojiSpreadLinkLoose(text);
                            try {
                                String decryptStuff = XmppUtils.decryptWithDefaultKey(body);
                                text = decryptStuff;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        int subjectEncrypType = 0x0;
                        int subjectPrivacyType = 0x0;

                        //评估subject
                        if (!TextUtils.isEmpty(subject)) {

                            int prefixCode = subject.codePointAt(0);
                            if (MessageStore.isOptionEight(prefixCode)) {
                                subjectEncrypType |= 2;
                            }
                            if (MessageStore.isOptionFour(prefixCode)) {
                                subjectEncrypType |= 1;
                            }
                            if (MessageStore.isOptionTwo(prefixCode)) {
                                subjectPrivacyType |= 1;
                            }

                            if (MessageStore.isOptionOne(prefixCode)) {
                                subjectEncrypType |= 4;
                            }

                            if (DebugLog.enabled) {
                                DebugLog.debug("XMPPReceiver", "onReceive  userId" + email + " encrypType=" + encrypType + " privacyType=" + privacyType + " prefixCode=" + prefixCode);
                            }

                            if (subjectEncrypType > 0x0 || subjectPrivacyType > 0x0) {
                                subject = subject.substring(1);
                            }
                        }

                        encrypType = encrypType | subjectEncrypType;

                        if (isSecret) {
                            encrypType = encrypType | 8;
                        }

                        MessageData messageData = new MessageData(email, userId, from, userID, clientID, phoneNumber, subject, text, emessageId, encrypType, privacyType | subjectPrivacyType, isOfflineEmsg, offlinetime);

                        try {

                            MessageActivity.updateUserInfo(context, messageData);

                            if (GeoLocator.isGeoUri(text)) {

                                int emMessageType = 6;
                                insertIncomingMessage(context, messageData, emMessageType);

                            } else {

                                if (!MessageUtils.matchesDavInfo(messageData.message)) {
                                    int emMessageType = 1;
                                    insertIncomingMessage(context, messageData, emMessageType);
                                } else {

                                    // The last line carries the base64 image data
                                    String[] items = text.split("\n");
                                    String davInfo = items[items.length - 1];

                                    StringBuilder newMessage = new StringBuilder();
                                    for (int index = 0; index < items.length - 1; index++) {
                                        newMessage.append(items[index]).append("\n");
                                        if (index == 1)
                                            filename = items[1];
                                    }

                                    newMessage.deleteCharAt(newMessage.length() - 1);

                                    messageData.message = newMessage.toString();

                                    int emMessageType = 1;
                                    Uri uri = insertIncomingMessage(context, messageData, emMessageType);

                                    int dbId = -1;
                                    try {
                                        dbId = Integer.valueOf(uri.getLastPathSegment());
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    if (dbId != -1) {
                                        if (filename != null && filename.endsWith("gif")) {
                                            String mimeType = MessageUtils.getMimeType(filename);
                                            String attachmentPath = resolveAttachmentPath(mimeType, filename);

                                            MessageActivity.insertBase64Attachment(context, dbId, davInfo, mimeType, attachmentPath, filename);
                                        } else {

                                            MessageActivity.insertBase64Image(context, dbId, davInfo);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;

                    case 11: {

                        if (DebugLog.enabled) {
                            DebugLog.debug("XMPPReceiver", " XMPP_EMTYPE_FILE onReceive filename " + filename);
                        }

                        if (TextUtils.isEmpty(text)) {
                            text = "";
                        }

                        MessageData messageData = new MessageData("", "", from, userID, clientID, phoneNumber, subject, text, emessageId);

                        try {
                            MessageActivity.updateUserInfo(context, messageData);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        int emMessageType = MessageUtils.getMessageType(filename);

                        MessageActivity.updateFileMessage(context, messageData, emMessageType, fileId);

                        if (!TextUtils.isEmpty(filename)) {
                            float fileProgress = 0;
                            MessageActivity.updateFileProgress(context, fileSize, fileProgress, fileId);
                        }

                    }
                    break;

                    case 25: { //显示发送图片的进度
                        long fileProgress = intent.getLongExtra("xmpp_file_progress", -1);

                        if (DebugLog.enabled)
                            DebugLog.debug("XMPPReceiver", "MessageActivity XMPP_EMTYPE_FILEPROGRESS onReceive filename " + filename + " fileSize " + fileSize + " accpetSize " + fileProgress);

                        if (!TextUtils.isEmpty(filename)) {

                            MessageActivity.updateFileProgress(context, fileSize, fileProgress, fileId);
                        }
                    }
                    break;

                    case 21: {
                        int encrypType = intent.getIntExtra("xmpp_encryp_type", 0);
                        int privacyType = intent.getIntExtra("xmpp_privacy_type", 0);

                        int status = intent.getIntExtra("xmpp_result_filetransfer", FileTransferStatus.FT_ERROR.ordinal());
                        String strippedName = MessageUtils.stripEncSuffix(encrypType, filename);
                        int emMessageType = MessageUtils.getMessageType(strippedName);

                        if (status == FileTransferStatus.FT_OK.ordinal()) {

                            boolean isEncrype = MessageUtils.isImageFile(strippedName);

                            //语音消息
                            // A received voice message is marked with file id -2
                            if (emMessageType == 5 && fileId == -2) {

                                int duration = 0;
                                if (!EmessageContract.isEncryptedType(encrypType)) {

                                    MediaPlayer mediaPlayer = new MediaPlayer();

                                    try {
                                        mediaPlayer.setDataSource(filename);

                                        mediaPlayer.prepare();
                                        duration = MessageUtils.toSeconds(mediaPlayer.getDuration());
                                        mediaPlayer.release();

                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        if (DebugLog.enabled) DebugLog.warn("XMPPReceiver", "Exception  ");

                                        mediaPlayer.release();
                                    }

                                }

                                if (TextUtils.isEmpty(text)) {
                                    text = "";
                                }

                                MessageData messageData = new MessageData("", "", from, userID, clientID, phoneNumber, subject, text, emessageId, encrypType, privacyType);

                                try {
                                    MessageActivity.updateUserInfo(context, messageData);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                Uri messageUri = MessageActivity.insertMessage(context, messageData, emMessageType);
                                MessageActivity.insertFinishedFile(context, ContentUris.parseId(messageUri), filename, fileSize, fileDigest, accessUri, filename, duration);

                            } else {

                                MessageActivity.acceptFileTransfer(context, filename, fileSize, fileDigest, fileId, isEncrype);
                            }

                        } else if (status == FileTransferStatus.FT_CANCEL.ordinal()) {

                            if (!(emMessageType == 5)) {
                                MessageActivity.updateFileStatus(context, 4, fileId);
                            }

                            if (!TextUtils.isEmpty(filename)) {
                                File file = new File(filename);
                                file.delete();
                            }

                        } else if (status == FileTransferStatus.FT_PAUSE.ordinal()) {
                            MessageActivity.updateFileStatus(context, 2, fileId);

                        } else if (status == FileTransferStatus.FT_RUNNING.ordinal()) {
                            MessageActivity.updateFileStatus(context, 1, fileId);
                        } else if (status == FileTransferStatus.FT_REFUSED.ordinal()) {

                            if (!(emMessageType == 5)) {
                                MessageActivity.updateFileStatus(context, 5, fileId);
                            }

                            if (!TextUtils.isEmpty(filename)) {
                                File file = new File(filename);
                                file.delete();
                            }

                        } else {

                            if (!(emMessageType == 5)) {
                                MessageActivity.updateFileStatus(context, 0, fileId);
                            }

                            if (!TextUtils.isEmpty(filename)) {
                                File file = new File(filename);
                                file.delete();
                            }
                        }
                    }
                    break;

                }

                if (DebugLog.enabled) DebugLog.debug("XMPPReceiver", "=================================");
            }
        }

        private static Uri insertIncomingMessage(Context context, MessageData messageData, int emMessageType) {
            ContentValues values = new ContentValues(3);

            String address = TextUtils.isEmpty(messageData.phone) ? messageData.address : messageData.phone;

            if (EmessageContract.isOtrType(messageData.type)) {
                address = Conversation.encryptAddress(address);
            }

            values.put("address", address);
            values.put("date", System.currentTimeMillis());
            values.put("emessage_type", emMessageType);
            values.put("read", 0);
            values.put("status", 0);
            values.put("type", 1);
            values.put("subject", messageData.subject);
            values.put("seen", 0);
            values.put("emessage_id", messageData.protocolId);
            values.put("emessage_address", messageData.address);

            values.put("emessage_status", 4);
            values.put("emessage_online", messageData.isOfflineEmsg ? 1 : 0);

            values.put("privacy", messageData.privacy);

            values.put("body", messageData.message);

            values.put("secret_type", messageData.type);
            if ("notices@service.example".equals(messageData.address)) {
                AccNoticerMessage noticerMessage = AccNoticerMessage.parse(messageData.message);
                Map map = noticerMessage.getActionMap();
                if (map != null) {
                    String autoIntent = (String) map.get(PermissionAction.AUTOINTENT.toString());
                    if (!TextUtils.isEmpty(autoIntent)) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(autoIntent));
                        context.startActivity(intent);
                        return null;
                    }
                }
                if (NotificationType.FRIEND_REQUEST.equals(noticerMessage.getType())) {
                    values.put("sms_snippet",
                            context.getString(R.string.em_acc_notice_subject_friend_request));
                    values.put("emessage_status", 7);

                } else if (NotificationType.FRIEND_REQUEST_ALLOWED.equals(noticerMessage.getType())) {
                    values.put("sms_snippet",
                            context.getString(R.string.em_acc_notice_subject_friend_request_allowed));
                    values.put("emessage_status", 11);

                    sendFriendRequestResponse(context, noticerMessage.getType().toString(),
                            noticerMessage.getAccName(), noticerMessage.getOccupantId());

                    ContactHelper.applyAccountNotice(context, noticerMessage);
                } else if (NotificationType.FRIEND_REQUEST_REJECTED.equals(noticerMessage.getType())) {
                    values.put("sms_snippet",
                            context.getString(R.string.em_acc_notice_subject_friend_request_rejected));
                    values.put("emessage_status", 13);

                    sendFriendRequestResponse(context, noticerMessage.getType().toString(),
                            noticerMessage.getAccName(), noticerMessage.getOccupantId());
                } else if (NotificationType.GOT_NEW_GIFT.equals(noticerMessage.getType())) {
                    values.put("sms_snippet",
                            context.getString(R.string.em_acc_notice_subject_new_gift));
                    values.put("emessage_status", 18);
                } else {
                    values.put("sms_snippet",
                            context.getString(R.string.em_acc_notice_subject_generic));
                    values.put("emessage_status", 15);
                }
                values.put("emessage_type", 7);
                if (messageData.isOfflineEmsg) {
                    values.put("date", messageData.sendTime);
                }
            } else {
                if (messageData.privacy == 1) {

                    String secretKey = MmsApp.getSecretKey();
                    String secretPublicKey = MmsApp.getPublicKey();

                    if (secretPublicKey != null && secretKey != null) {
                        try {

                            String defaultDec = XmppUtils.decryptWithDefaultKey(messageData.message);
                            String secretBody = XmppUtils.encryptSecretMessage(secretKey, defaultDec, secretPublicKey);
                            values.put("body", secretBody);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        messageData.type = messageData.type | 0x10;
                    }
                } else if (messageData.type == 0 && messageData.privacy != 1) {

                    boolean isContract = false;

                    if (!TextUtils.isEmpty(messageData.phone)) {
                        isContract = ContactHelper.isContactOfTypeByPhone(context, messageData.phone, 1);
                    } else {
                        isContract = ContactHelper.isContactOfTypeByEmail(context, messageData.address, 1);
                    }

                    // Messages from private contacts are stored encrypted
                    if (isContract) {

                        String secretKey = MmsApp.getSecretKey();
                        String secretPublicKey = MmsApp.getPublicKey();

                        if (secretPublicKey != null && secretKey != null) {
                            try {

                                String secretBody = XmppUtils.encryptSecretMessage(secretKey, messageData.message, secretPublicKey);
                                values.put("body", secretBody);

                                values.put("privacy", 1);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {

                            values.put("body", XmppUtils.encryptWithDefaultKey(messageData.message));
                            values.put("privacy", 1);

                            messageData.privacy = 1;
                            messageData.type = messageData.type | 0x10;
                        }
                    }

                }

                values.put("secret_type", messageData.type);

                String sms_snippet = messageData.message;

                if (messageData.privacy == 1) {
                    sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_scret_text);
                } else {
                    if (EmessageContract.isEncryptedType(messageData.type)) {

                        sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_text_desc);

                    } else if (EmessageContract.isBurnType(messageData.type)) {

                        sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_burn_text);
                    } else if (EmessageContract.isOtrType(messageData.type)) {

                        sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_otr_desc);

                    } else if (emMessageType == 6) {

                        String[] dst = GeoLocator.parseGeoLocation(sms_snippet);

                        if (dst != null) {
                            String myString = context.getApplicationContext().getString(R.string.em_message_type_location_detail, dst[1]);
                            sms_snippet = myString;
                        }
                    }
                }

                if (!TextUtils.isEmpty(sms_snippet)) {

                    Matcher m = PgpHelper.PGP_PUBLIC_KEY.matcher(sms_snippet);
                    if (m.find()) {
                        sms_snippet = context.getApplicationContext().getResources().getString(R.string.em_pgp_dec);
                    }
                }

                if (TextUtils.isEmpty(messageData.subject) || EmessageContract.isBurnType(messageData.type)) {

                    values.put("sms_snippet", sms_snippet);
                } else {
                    values.put("sms_snippet", messageData.subject);
                }
            }

            EmojiManager manager = EmojiManager.getInstance();
            if (manager == null) {
                EmojiManager.init(context.getApplicationContext());
                manager = EmojiManager.getInstance();
            }

            if (manager != null && manager.containsEmoji(values.getAsString("body"))) {
                values.put("has_emoji", 1);
            }

            Uri insert = MessageStore.getInstance(context).insertMessage(values);

            //插入后，删除会话记录。
            if (messageData.phone != null && !"".equals(messageData.phone)) {
                MessageStore.getInstance(context).deleteNumber(messageData.phone);
            }

            if (messageData.isOfflineEmsg != true)
                MessagingNotification.updateNewMessageIndicator(context, true, false);

            return insert;
        }

        // Builds the local path of a received attachment from its last name component only
        private static String resolveAttachmentPath(String mimeType, String name) {
            String baseName = name != null ? new File(name).getName() : name;
            if (".".equals(baseName) || "..".equals(baseName)) {
                baseName = "_";
            }
            return MessageUtils.getRalvotoDirectoryWithFlag(mimeType, false) + "/" + baseName;
        }

        private static void sendFriendRequestResponse(Context context, String type, String roomid, String targitid) {
            Intent intent = new Intent();
            intent.setAction("org.ralvoto.messages.action.friend_request_response");

            intent.putExtra("type", type);
            intent.putExtra("roomid", roomid);
            intent.putExtra("targitid", targitid);

            context.sendBroadcast(intent);
        }
    }
