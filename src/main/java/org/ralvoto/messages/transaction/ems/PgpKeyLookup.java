/*
 * Prepares an outgoing message text and then sends it on a background thread. For an encrypted
 * message type, sendEmsText looks up the recipient's contact and then that contact's primary PGP
 * master key. If both are found, it starts PgpIntentService with an EncryptHandler messenger and
 * returns, and that handler does the send. Otherwise it flips the encrypted bit and falls through
 * to the plain path, which may re-encode privacy text, prefixes a flag code built from the type,
 * and calls sendText to start an SmsSendTask.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;

import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.openpgp.provider.KeychainContract;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.provider.ThreadIds;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Contact;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.XmppUtils;

public final class PgpKeyLookup {
    
    /**
     * Synchronized on the class, so two callers cannot run this preparation at the same time. The
     * encryption branch returns early when it hands the work to the service.
     */
    public static synchronized void sendEmsText(Context context, final String recipient, String sendText, long threadId, int emsMessageType) {
        
        // Encrypted
        if (EmessageContract.isEncrypted(emsMessageType)) {
            
            if (DebugLog.ENABLED) logDebug("sendEmsText", " sendText=" + sendText);
            
            // A contact id of 0 means not found. The phone lookup is tried first, then an email
            // lookup on the same recipient string, and the first id returned is used.
            long contactId = 0;
            
            boolean encryptResult = false;
            
            if (!TextUtils.isEmpty(recipient)) {
                String id = MessageUtils.findContactId(context, recipient, null);
                if (!TextUtils.isEmpty(id)) {
                    contactId = Long.parseLong(id);
                }
            }
            
            if (contactId == 0) {
                List<String> ids = ContactHelper.findContactIdsByEmail(context, recipient);
                if (ids.size() > 0) {
                    contactId = Long.parseLong(ids.get(0));
                }
            }
            
            if (contactId == 0) {
                if (DebugLog.ENABLED) logDebug("encryptyPgpText", "============================ can not get contacts by address : " + recipient);
                encryptResult = false;
                // The toast only informs the user. The message is still sent below, without PGP
                // encryption.
                Toast.makeText(context, "encryptyPgpText not bind " , Toast.LENGTH_SHORT).show();
            }
            else {
                long masterKeyId = getMasterKeyId(context, String.valueOf(contactId));
                
                if (DebugLog.ENABLED) logDebug("encryptyPgpText", "=====================================masterkeyid=" + masterKeyId);
                
                // getMasterKeyId also returns 0 when the contact has no primary key row, so a
                // contact without a key falls back the same way as an unknown contact.
                if (masterKeyId == 0) {
                    encryptResult = false;
                }
                else {
                    long[] keyIds = new long[]{masterKeyId};

                    // getBytes uses the platform default charset to turn the text into the bytes
                    // that are encrypted.
                    byte[] encryptBytes = sendText.getBytes();
                    Bundle data = new Bundle();
                    data.putInt("target", 1);
                    data.putLongArray("encryption_keys_ids", keyIds);
                    data.putByteArray("message_bytes", encryptBytes);
                    data.putBoolean("generate_signature", false);
                    // ASCII armor gives text output, which EncryptHandler reads back as a String
                    // under "encrypted_message".
                    data.putBoolean("use_ascii_armor", true);

                    Intent service = new Intent(context, PgpIntentService.class);
                    service.setAction("org.ralvoto.messages.openpgp.intent.ENCRYPT_SIGN");
                    service.putExtra("data", data);

                    // The handler keeps the original text so it can send it unencrypted if the
                    // service reports failure.
                    EncryptHandler uiHandler = new EncryptHandler(context, recipient, sendText, threadId, emsMessageType);
                    Messenger uiMessager = new Messenger(uiHandler);
                    service.putExtra("messenger", uiMessager);
                    
                    // The handler sends the text once PgpIntentService has encrypted it
                     context.startService(service);
                    // Returning here means nothing is sent now. The send happens later, from
                    // EncryptHandler, after the service replies.
                    encryptResult = true;
                }
            }
            
            if (encryptResult) {
                return;
            }
            else {
                
                // bit 2 上锁标志转为false
                emsMessageType ^= 4;
            }
        }
        
        // These flags are read after the possible XOR, so they describe the type as it is actually
        // sent.
        final boolean encryptFrom = EmessageContract.isEncrypted(emsMessageType);
        final boolean privacyType = EmessageContract.isPrivacy(emsMessageType);
        final boolean neededReceipt = EmessageContract.isReceiptNeeded(emsMessageType);

        final boolean ortkeyReqAuth = EmessageContract.isOtrKeyAuth(emsMessageType); 
        String privacyTypeEncodeStr = null;
        // Privacy text is re-encoded only for a private type that is not on the deny list;
        // otherwise the text is used as given.
        if (privacyType && !EmessageContract.isDenyList(emsMessageType)) {
            final String curAccount = MmsApp.getPublicKey();
            final String peerJid = MmsApp.getSecretKey();
            
            // 如果当前的账号或者对方用户的jid为null,则是异常情况
            if (curAccount == null || peerJid == null) {
                privacyTypeEncodeStr = sendText;
            }
            else {
                // The text is first decrypted with the peer and account values, then encrypted
                // again with the default key.
                privacyTypeEncodeStr = XmppUtils.encryptWithDefaultKey(
                        XmppUtils.decryptSecretMessage(peerJid, sendText, curAccount));
            }
        }
        else {
            privacyTypeEncodeStr = sendText;
        }
        
        final String encodeFrom = MessageStore.buildFlagCode(encryptFrom,
                privacyType, neededReceipt, ortkeyReqAuth 
        );
        // A non-empty flag code is put in front of a non-empty text
        if (!TextUtils.isEmpty(encodeFrom)) {
            if (DebugLog.ENABLED) logDebug("sendEmsText", "encrypType=(" + emsMessageType + ")" + "  privacyType="
                    + emsMessageType);
        	
            if (!TextUtils.isEmpty(privacyTypeEncodeStr))
            	
        	privacyTypeEncodeStr = encodeFrom + privacyTypeEncodeStr;
        }
        
        sendText(context, recipient, privacyTypeEncodeStr, threadId);
    }
    
    static synchronized void sendText(Context context, String recipient, String sendText, long threadId) {
        
        // Each call starts a new unpooled thread. The synchronized covers only starting the
        // thread, not the send itself.
        new Thread(new SmsSendTask(recipient, context, sendText, threadId)).start();
    }
    
    /**
     * Returns the thread id for a one-element set holding the contact's number, or the raw
     * recipient when Contact.getContact gives null. Any exception from the lookup yields 0.
     */
    static long resolveContactId(Context context, String recipient) {
        HashSet<String> recipients = new HashSet<String>();

        Contact contact = Contact.getContact(recipient, false);
        if (contact != null) {
            recipients.add(contact.getNumber());
        } else {
            recipients.add(recipient);
        }

        long contactId = 0;
        try {
            contactId = ThreadIds.getThreadId(context, recipients);
        } catch (Exception e) {
        }
        return contactId;
    }
    
    public static long getMasterKeyId(final Context context, final String userId) {

        final Uri contactUri = KeychainContract.ContactKeyRing.buildContactKeyRingUriByContactId(userId);

        // Only rows with is_primary = 1 are read. If several match, the cursor's first row wins;
        // no row or a null cursor leaves 0.
        final Cursor cursor = context.getContentResolver().query(contactUri, null, "is_primary = ?", new String[] { "1" }, null);
        
        long masterKeyId = 0;
        if (cursor != null && cursor.moveToFirst()) {
            masterKeyId = cursor.getLong(cursor.getColumnIndex("master_key_id"));
        }
        
        // The cursor is closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        return masterKeyId;
    }
    
    public static boolean isPlainSmsAllowed(final String recipient, final String sendText) {
        boolean result;

        // True when the recipient is empty and the text is null or at most 480 characters. Texts
        // over 480 pass only as a geo URI or as parseable DAV file info. Example: recipient "a"
        // with a 100-character text gives false, because neither later check runs at that length.
        result = TextUtils.isEmpty(recipient)
                && (sendText == null || sendText.length() <= 480);

        if (!result && sendText != null && sendText.length() > 480) {
            result = GeoLocator.isGeoUri(sendText);
        }

        if (!result && sendText != null && sendText.length() > 480) {
            result = MessageUtils.parseDavFileInfo(sendText) != null;
        }

        return result;
    }
    
    /**
     * Every debug line uses the tag "uuu" and the form "name()... ====message".
     */
    static void logDebug(final String funcName, final String message) {
        DebugLog.debug("uuu", funcName + "()... ====" + message);
    }

}
