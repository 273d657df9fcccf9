/*
 * Writes and updates the rows behind EMS messages. Message rows go through MessageStore and
 * EmessageContract, keyed by _id or emessage_id. Attachment rows go under ExpandedMessageUris,
 * keyed by sms_id, which holds a message row's id. insertEmessageRecord builds a whole message
 * row, including the encrypted body for secret messages and the list snippet. The other methods
 * each change a few columns, and some notify observers of the conversation or attachment URIs so
 * lists refresh.
 */
package org.ralvoto.messages.transaction.ems;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

import mobi.ralvoto.emoji.EmojiManager;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.provider.ConversationUris;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.xmpp.GeoLocator;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;

public final class SendEmsDao {
    private final Context context;

    public SendEmsDao(Context context) {
        this.context = context.getApplicationContext();
    }

    public final int insertEmessage(long id, String address, String body,
            String subject,
            String emessageId, String targetAddress, 
            int secretType) {
        // a pending local message is stored as a location message (type 6), otherwise as text (type 1)
        int messageType = ComposeMessageActivity.sendLocalMessageTag ? 6 : 1;

        // The flag is static and cleared after reading, so it applies to this one insert only. A
        // later insert is stored as text unless the flag is set again.
        if (ComposeMessageActivity.sendLocalMessageTag) {
            ComposeMessageActivity.sendLocalMessageTag = false;
        }
        return insertEmessageRecord(id, address, body, subject, emessageId, targetAddress,
                false, messageType, secretType) ;
    }

    /**
     * Returns the new row's id narrowed to int, or -1 when the insert gives no URI.
     */
    public final int insertEmessageRecord(long id, String address, String body,
            String subject,
            String emessageId, String targetAddress,
            boolean emessageStatus, int emessageType, int secretType) {

         if (DebugLog.enabled) {
             logMessage("insertEmessageToDB", "text=" + body + " number=" + address + " targetEid=" + targetAddress + " emessageType= "
                     + emessageType + " privacyType=" + secretType);
         }

        boolean isSecret = EmessageContract.isSecret(secretType);

        ContentValues values = new ContentValues();
        // thread_id is written only for positive ids; with 0 or less the column is left out.
        if (id > 0) {
            values.put("thread_id", id);
        }
        // A null address falls back to the target address.
        values.put("address", address == null ? targetAddress : address);
        values.put("date", System.currentTimeMillis());
        values.put("emessage_type", emessageType);
        values.put("read", Integer.valueOf(1));
        values.put("status", Integer.valueOf(0));
        // emessageStatus true stores type 5 and false stores type 2, the same pair
        // setEmessageAddressAndDirection uses.
        values.put("type", Integer.valueOf(emessageStatus ? 5
                : 2));
        values.put("emessage_status", 0);
        if (subject != null) {
            values.put("subject", subject);
        }
        values.put("body", body);
        // For secret messages, the body column is replaced by the encrypted text when both keys
        // exist. When a key is missing or encryption throws, the plain body stays and bit 0x10 is
        // set in secretType before secret_type is written, e.g. 0x02 becomes 0x12.
        if (isSecret) {
            String aleObj = MmsApp.getSecretKey();
            String ldObj = MmsApp.getPublicKey();
            if (ldObj != null && aleObj != null) {
                try {
                    values.put("body",
                            XmppUtils.encryptSecretMessage(aleObj, body, ldObj));
                } catch (Exception e) {
                    e.printStackTrace();
                    secretType |= 0x10;
                }
            } else {
                secretType |= 0x10;
            }
            Conversation.refresh();
        }
        values.put("seen", Integer.valueOf(1));
        values.put("emessage_id", emessageId);
        values.put("emessage_address", targetAddress);
        boolean isVoice = emessageType == 5;
        boolean isGeoLocation = emessageType == 6;
        boolean isFile = emessageType == 2 ||
                emessageType == 3 ||
                emessageType == 4;
        // The snippet is chosen in this order: secret, encrypted, burn, OTR, location, then the
        // plain body. For encrypted and burn messages the wording follows the content, with types
        // 2 to 4 counted as files and 5 as voice.
        String snippet = null;
        if(isSecret) {
            snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_scret_text);
        } else if (EmessageContract.isEncrypted(secretType)) {
            if (isFile){
                snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_file_desc);
            } else if (isVoice){
                snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_voice_desc);
            } else {
                snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_text_desc);
            }
        } else if (EmessageContract.isBurn(secretType)) {
            if (isFile){
                snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_burn_file);
            } else if (isVoice){
                snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_burn_voic);
            } else {
                snippet = context.getApplicationContext().getResources().getString(R.string.em_encrypted_burn_text);
            }
        } else if (EmessageContract.isOtr(secretType)) {
            snippet = context.getApplicationContext().getResources().getString(R.string.em_otr_desc);
        } else if (isGeoLocation) {
            // For a location, the second parsed field goes into the snippet; when parsing fails,
            // the raw body is shown.
            String[] loc = GeoLocator.parseGeoLocation(body);
            if (loc != null) {
                snippet = context.getApplicationContext().getString(R.string.em_message_type_location_detail, loc[1]);
            } else {
                snippet = body;
            }
        } else {
            snippet = body;
        }

        // A body holding a PGP public key replaces any snippet chosen above.
        if (!TextUtils.isEmpty(body) && PgpHelper.PGP_PUBLIC_KEY.matcher(body).find()){
            snippet = context.getApplicationContext().getResources().getString(R.string.em_pgp_dec);
        }

        // A non-empty subject is shown instead of the snippet, except for burn messages, which
        // keep their snippet.
        if( !TextUtils.isEmpty(subject) && !EmessageContract.isBurn(secretType) ) {
            values.put("sms_snippet",  subject);
        } else {
            values.put("sms_snippet",  snippet);
        }

        EmojiManager em = EmojiManager.getInstance();
        // Checks the stored body, which for a secret message may be the encrypted text.
        if (em != null && em.containsEmoji(values.getAsString("body"))) {
            values.put("has_emoji", Integer.valueOf(1));
        }
        values.put("secret_type", secretType);
        // privacy is 1 for secret messages and 0 otherwise.
        values.put("privacy", isSecret?1:0);
        Uri uri = MessageStore.getInstance(context).insertMessage(values);
        return uri != null ? (int) ContentUris.parseId(uri) : -1;
    }

    /**
     * Adds the attachment row for message dbSMSId. The MIME type comes from the file extension and
     * is null when the extension is unknown. The size comes from the file on disk and is 0 when
     * the file does not exist. A voiceTime of -1 leaves voice_time and voice_play unset.
     */
    public static void insertFileRecord(Context context,long dbSMSId, String fileUri, int user_state, byte[] smsData, int voiceTime) {
        File file = new File(fileUri);
        final MimeTypeMap mtm = MimeTypeMap.getSingleton();
        final String extension = MessageUtils.getFileExtension(file.getName());
        final String contentType = mtm.getMimeTypeFromExtension(extension);
        ContentValues local = new ContentValues();
        local.put("sms_id", String.valueOf(dbSMSId));
        local.put("ct", contentType);
        local.put("fp", fileUri);
        local.put("size", Long.valueOf(file.length()));
        local.put("file_name", file.getName());
        local.put("file_download_pos", 0);
        local.put("user_status", user_state);
        local.put("data", smsData);
        local.put("file_status", 1);
        if(voiceTime != -1){
            local.put("voice_time", voiceTime);
            local.put("voice_play", 1);
        }
        context.getContentResolver().insert(ExpandedMessageUris.CONTENT_URI, local);
    }

    /**
     * Updates every attachment row of the message, since the match is on sms_id.
     */
    public final void setUserStatusAccepted(long id) {
        ContentValues values = new ContentValues();
        values.put("user_status", Integer.valueOf(1));
        String where = "sms_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, selectionArgs);
    }

    public final void updateFileStatus(long id, int fileStatus) {
        ContentValues values = new ContentValues();
        values.put("file_status", fileStatus);
        String where = "sms_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, selectionArgs);

        // Unlike the path and data updates, a status change notifies attachment observers.
        context.getContentResolver().notifyChange(ExpandedMessageUris.CONTENT_URI, null);
    }

    public final void updateFilePath(long id, String fileUri) {
        ContentValues values = new ContentValues();
        values.put("fp", fileUri);
        String where = "sms_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, selectionArgs);
    }

    public final void updateFileData(long id, byte[] data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        String where = "sms_id= ? ";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Storing the id also resets emessage_status to 0 and notifies conversation observers.
     */
    public final void setEmessageId(int id, String emessageId) {
        ContentValues values = new ContentValues();
        values.put("emessage_id", emessageId);
        values.put("emessage_status", 0);
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
        context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
    }

    public final void setEmessageAddress(int id, String eid) {
        ContentValues values = new ContentValues();
        values.put("emessage_address", eid);
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
    }

    public final void setEmessageAddressAndType(int id, String eid) {
        ContentValues values = new ContentValues();
        values.put("emessage_address", eid);
        // emessage_type is set to 4 along with the address.
        values.put("emessage_type", 4);
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
        context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
    }

    public final void setEmessageAddressAndDirection(int id, String eid, boolean incoming) {
        ContentValues values = new ContentValues();
        values.put("emessage_address", eid);
        values.put("type", incoming ? 5 : 2);
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
    }

    public final void updateBody(int id, String body) {
        ContentValues values = new ContentValues();
        values.put("body", body);
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
    }

    /**
     * Only the type column changes, to 5, the value insertEmessageRecord writes for emessageStatus
     * true.
     */
    public final void markAsSecretSent(int id) {
        ContentValues values = new ContentValues();
        values.put("type", Integer.valueOf(5));
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
    }

    public final void setPrivacy(int id, int privacy) {
        ContentValues values = new ContentValues();
        // secret_type is cleared to 0 whatever privacy is given.
        values.put("secret_type", 0);
        values.put("privacy", privacy);
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
    }

    public final void updateEmessageStatus(String id, int messageType, int emessageStatus) {
        ContentValues values = new ContentValues();
        values.put("type", messageType);
        values.put("emessage_status", emessageStatus);
        if (emessageStatus == 3) {
            values.put("emessage_date", System.currentTimeMillis());
        }
        // Matches by emessage_id, so every row sharing that id is updated except rows whose type
        // is 1. emessage_date is set only when the new status is 3.
        String where = "emessage_id = ? and type != ? ";
        String[] selectionArgs = { String.valueOf(id), String.valueOf(1) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
        context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
    }

    /**
     * Sets type 2 and emessage_status 1; a file message also gets emessage_type 2.
     */
    public final void markAsReceived(int id, boolean fileMessage) {
        ContentValues values = new ContentValues();
        values.put("type", 2);
        values.put("emessage_status", 1);
        if(fileMessage){
            values.put("emessage_type", 2);
        }
        String where = "_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(EmessageContract.CONTENT_URI, values, where, selectionArgs);
        context.getContentResolver().notifyChange(ConversationUris.CONTENT_URI, null);
    }

    public static void updateFileDownloadProgress(Context context, long id,  long fileDownloadPos, long totalSize) {
        if(DebugLog.enabled){
            logMessage("updateEmsFileDBProgress", "dbid=" + id  + " progress=" + fileDownloadPos + " fileURI=" + null + " accessPasswd=" + null +" fileDigest=" + null);
        }

        ContentValues values = new ContentValues();
        values.put("file_download_pos", fileDownloadPos);
        // The percentage is computed in long arithmetic before narrowing, e.g. 512 of 2048 bytes
        // gives 100*512/2048 = 25. totalSize must not be 0, or the division throws
        // ArithmeticException.
        values.put("file_download_percent", Integer.valueOf((int) (100L * fileDownloadPos / totalSize)));

        String where = "sms_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        context.getContentResolver().update(ExpandedMessageUris.CONTENT_URI, values, where, selectionArgs);
        context.getContentResolver().notifyChange(ExpandedMessageUris.CONTENT_URI, null);
    }

    public final String getFilePath(int id) {
        String path = null;
        String where = "sms_id = ?";
        String[] selectionArgs = { String.valueOf(id) };
        Cursor cursor = null;
        // Returns the path of the first matching attachment row. It returns null when no row
        // matches, when the query gives no cursor, or when the query throws. The cursor is closed
        // in every case.
        try {
            cursor = context.getContentResolver().query(ExpandedMessageUris.CONTENT_URI, new String[]{"fp"},
                    where, selectionArgs, null);
            if (cursor != null){
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally{
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    private static void logMessage(String str1, String str2)
    {
        // Logs under the tag SendEmsDao as "name()... ====text".
        Log.d("SendEmsDao", (new StringBuilder()).append(str1).append("()... ").append("====").append(str2).toString());
    }
}
