/*
 * Keeps a local copy of the platform SMS and MMS stores in the app's SQLite database (tables sms,
 * pdu, addr and words), and pushes deletions and read state back to the platform providers.
 * syncMessages drives the copy. It compares row counts between each provider and its local table,
 * copies new rows through insertSms and insertMms, refreshes one changed row when the counts
 * match, and prunes local rows whose provider row is gone. Inserts resolve a local thread id
 * through ThreadIds. For SMS they also strip a leading marker character and may transform the body
 * through the optional ProviderSettingsSource before writing it and a search-index row. A single
 * shared instance comes from getInstance, and all calls use its one context, database helper and
 * content resolver.
 */
package org.ralvoto.messages.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Final with a private constructor, so instances only come from getInstance, which keeps one in a
 * static field.
 */
public final class SmsMmsManager {
    
    /**
     * Shared by every instance and built once in the constructor. It holds read=1 and seen=1 and
     * is the update payload markThreadRead sends to both the SMS and the MMS provider.
     */
    private static ContentValues readSeenValues;

    /**
     * Singleton held by getInstance; once set it is never replaced, so the Context passed on the
     * first call is the one all later calls use.
     */
    private static SmsMmsManager instance;
    
    /**
     * Used for ThreadIds lookups, the new-message broadcast and starting the sync service.
     */
    private final Context context;
    
    /**
     * One Intent is reused for every new-message broadcast; syncSms and syncMms overwrite its
     * "type" extra with "sms" or "mms" right before each send.
     */
    private final Intent newMessageIntent;
    
    /**
     * Opens the local database holding the sms, pdu, addr and words tables; getWritableDatabase is
     * called per operation rather than cached in a field.
     */
    private final SQLiteOpenHelper dbHelper;
    
    /**
     * Reaches the platform SMS and MMS providers (SmsUris, MmsUris and raw mms and mms-sms URIs)
     * as well as the app's own URIs.
     */
    private final ContentResolver resolver;
    
    private static final String[] projection = new String[] {
        "_id", "read"
    };
    
    /**
     * Optional. When null, insertSms skips all body transformation, snippet titles and emoji
     * detection, and stores the body as it stands after marker stripping. Set through
     * setTextProcessor.
     */
    private ProviderSettingsSource textProcessor;
    
    private SmsMmsManager(Context context) {
        this.context = context;
        dbHelper = DbHelperProvider.getHelper(this.context);
        resolver = this.context.getContentResolver();
        newMessageIntent = new Intent("org.ralvoto.messages.receive_new_message_action");
        // The values object is static, so any construction after the first skips rebuilding it.
        if (readSeenValues == null) {
            readSeenValues = new ContentValues(2);
            readSeenValues.put("read", Integer.valueOf(1));
            readSeenValues.put("seen", Integer.valueOf(1));
        }
    }

    /**
     * Returns the stored instance when one exists; otherwise builds it from this context and
     * stores it. Contexts passed on later calls are not used.
     */
    public static SmsMmsManager getInstance(Context context) {
        
        SmsMmsManager smsManager;
        
        if (instance != null) {
            smsManager = instance;
        } else {
            instance = smsManager = new SmsMmsManager(context);
        }
        
        return smsManager;
    }
    
    /**
     * Requests a refresh by inserting null values into ConversationUris.REFRESH_URI, then tells
     * observers of ConversationUris.CONTENT_URI to re-query. ContentResolver.insert returns only
     * after the provider has handled the call, so the notification follows the refresh request.
     */
    public final void notifyUpdate() {
        resolver.insert(ConversationUris.REFRESH_URI, null);
        
        // Send message update notification
        resolver.notifyChange(ConversationUris.CONTENT_URI, null);
    }

    /**
     * Marks the unread SMS of a thread and all unread MMS as read and seen.
     */
    public final void markThreadRead(Uri uri, boolean flag) {
        
        // The thread id comes from the last path segment of uri through ContentUris.parseId. A
        // flag of true matches rows with any privacy value; false limits the match to privacy=0.
        Cursor cursor = null;
        try {
            StringBuilder idBuilder;
            // Searches the local sms table for unread or unseen rows in the thread, skipping type
            // 3 and rows with a non-zero emessage_type. The selected sms_id values are provider
            // row ids, which the later update matches as _id. Example: thread 12 with flag false
            // gives "thread_id = 12 AND ( read=0 OR seen=0 ) AND type !=3 AND emessage_type =  0
            // AND privacy=0".
            cursor = dbHelper.getWritableDatabase().rawQuery("SELECT sms_id FROM sms WHERE " +
                    (" thread_id = " + ContentUris.parseId(uri) + " AND ") +
                    (flag ? "( read=0 OR seen=0 ) AND type !=3 AND emessage_type =  0" : "( read=0 OR seen=0 ) AND type !=3 AND emessage_type =  0 AND privacy=0 "), null);
            
            // Builds an IN list. With ids 5 and 9 the builder holds "( 5,9,"; dropping the last
            // character gives "( 5,9", and appending " )" closes it.
            idBuilder = new StringBuilder();
            idBuilder.append("( ");
            while (cursor.moveToNext()) {
                idBuilder.append(cursor.getLong(0) + ",");
            }
            idBuilder.deleteCharAt(idBuilder.length() - 1);
            idBuilder.append(" )");
            
            // Re-checks read and seen on the provider side, so rows already marked there are left
            // as they are.
            String whereClause = "(read=0 OR seen=0) AND _id IN " + idBuilder.toString();
    
            // Mark SMS read & seen
            resolver.update(SmsUris.CONTENT_URI, readSeenValues, whereClause, null);
            
            // Mark MMS read & seen
            resolver.update(MmsUris.CONTENT_URI, readSeenValues, "(read=0 OR seen=0)", null);
            
            // Runs only when both updates completed without an exception, because any exception is
            // printed and swallowed in the catch below.
            resolver.notifyChange(MessageUris.CONTENT_URI, null);
            
            // Returning inside try still runs the finally block, so the cursor is closed on both
            // the normal and the failing path.
            return;
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Counts provider MMS outside msg_box 3 by loading a cursor and taking getCount. It returns -1
     * on any exception to mark the count as unknown, and syncMessages and syncMms skip any
     * comparison that involves -1.
     */
    private int countMms() {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MmsUris.CONTENT_URI, null, "msg_box != 3", null, null);
            return cursor.getCount();
            
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Local counterpart of countMms. It counts pdu rows with the same msg_box != 3 filter so the
     * two figures can be subtracted.
     */
    private int countPduRows() {
        Cursor cursor = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {

            // count(*) without grouping yields exactly one row, so in practice the -1 fallback is
            // reached only when the query throws.
            if ((cursor = db.rawQuery("select count(*) from pdu where msg_box != 3", null)).moveToFirst()) {
                return cursor.getInt(0);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Provider SMS count excluding type 3, taken from a cursor of full rows through getCount; -1
     * on any exception.
     */
    private int countSms() {
        Cursor cursor = null;
        
        try {
            
            cursor = resolver.query(SmsUris.CONTENT_URI, null, "type != 3", null, null);
            return cursor.getCount();
            
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Local counterpart of countSms. It uses the same type != 3 filter and is also limited to
     * emessage_type 0, so only rows copied from the provider are counted.
     */
    private int countSmsRows() {
        Cursor cursor = null;

        int smsCount = -1;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {

            // smsCount stays -1 if the query throws, which the sync code treats as "unknown".
            if ((cursor = db.rawQuery("select count(*) from sms where emessage_type = 0 AND type != 3", null)).moveToFirst()) {
                smsCount = cursor.getInt(0);
            }
            return smsCount;

        } catch (Exception e) {
            e.printStackTrace();
            return smsCount;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Copies one provider MMS into the local pdu table, together with its address rows in addr,
     * after working out which local thread it belongs to. The pdu row keeps the provider _id.
     * Every failure is caught and printed, so the caller never sees an exception, and a failed
     * record is simply absent from the local table.
     */
    private void insertMms(MmsRecord pdusRecord) {
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            Cursor cursor = null;
            
            // Values are copied as the record holds them. thread_id is not taken from the record;
            // it is set below from ThreadIds.
            ContentValues pduCV = new ContentValues();
            pduCV.put("_id", pdusRecord.getId());
            pduCV.put("date", pdusRecord.getDate());
            pduCV.put("msg_box", pdusRecord.getMsgBox());
            pduCV.put("read", pdusRecord.getRead());
            pduCV.put("m_id", pdusRecord.getMessageId());
            pduCV.put("sub", pdusRecord.getSubject());
            pduCV.put("sub_cs", pdusRecord.getSubjectCharset());
            pduCV.put("ct_t", pdusRecord.getContentType());
            pduCV.put("ct_l", pdusRecord.getContentLocation());
            pduCV.put("exp", pdusRecord.getExpiry());
            pduCV.put("m_cls", pdusRecord.getMessageClass());
            pduCV.put("m_type", pdusRecord.getMessageType());
            pduCV.put("v", pdusRecord.getMmsVersion());
            pduCV.put("m_size", pdusRecord.getMessageSize());
            pduCV.put("pri", pdusRecord.getPriority());
            pduCV.put("rr", pdusRecord.getReadReport());
            pduCV.put("rpt_a", pdusRecord.getReportAllowed());
            pduCV.put("resp_st", pdusRecord.getResponseStatus());
            pduCV.put("st", pdusRecord.getStatus());
            pduCV.put("tr_id", pdusRecord.getTransactionId());
            pduCV.put("retr_st", pdusRecord.getRetrieveStatus());
            pduCV.put("retr_txt", pdusRecord.getRetrieveText());
            pduCV.put("retr_txt_cs", pdusRecord.getRetrieveTextCharset());
            pduCV.put("read_status", pdusRecord.getReadStatus());
            pduCV.put("ct_cls", pdusRecord.getContentClass());
            pduCV.put("resp_txt", pdusRecord.getResponseText());
            pduCV.put("d_tm", pdusRecord.getDeliveryTime());
            pduCV.put("d_rpt", pdusRecord.getDeliveryReport());
            pduCV.put("locked", pdusRecord.getLocked());
            pduCV.put("seen", pdusRecord.getSeen());
            
            // Query Mms Address
            ContentValues addrCV = null;
            String address = null;
            try {
                
                // Reads this MMS's address rows from the platform mms/<id>/addr URI, sorted by
                // type descending, and copies each one into the local addr table as it goes.
                cursor = resolver.query(
                        Uri.parse("content://" + "mms/" + pduCV.getAsInteger("_id") + "/addr"), 
                        null, null, null, "type DESC ");
                while (cursor.moveToNext()) {
                    addrCV = new ContentValues();
                    addrCV.put("_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    addrCV.put("msg_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("msg_id"))));
                    addrCV.put("contact_id", cursor.getString(cursor.getColumnIndex("contact_id")));
                    addrCV.put("address", cursor.getString(cursor.getColumnIndex("address")));
                    addrCV.put("type", cursor.getString(cursor.getColumnIndex("type")));
                    addrCV.put("charset", cursor.getString(cursor.getColumnIndex("charset")));
                    // Keeps the last real address seen in that order; rows holding the placeholder
                    // "insert-address-token" never become the address. If there are no rows, or
                    // every row is the placeholder, address stays null.
                    if (!"insert-address-token".equals(addrCV.getAsString("address"))) {
                        address = addrCV.getAsString("address");
                    }
                    // Each addr insert has its own try, so one failed row does not stop the loop.
                    // The local row keeps the provider's _id and msg_id, so it links to the pdu
                    // row by the same id.
                    try {
                        db.insert("addr", null, addrCV);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            // Query Recipients
            if (pdusRecord.getMsgBox().intValue() != 1) {
                cursor = null;
                Set set = new HashSet();
                try {
                    
                    // Only the first row matters, and only when its type column is 1. Its
                    // recipient_ids field is a space-separated list of ids, and each id is looked
                    // up through mms-sms/canonical-address/<id>, whose first column is read as the
                    // address.
                    cursor = resolver.query(Uri.parse("content://mms-sms/conversations/" + pdusRecord.getThreadId() + "/recipients"),
                            new String[] { "type", "recipient_ids" }, null, null, null);
                    if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                        String strIds = cursor.getString(1);
                        String ids[] = strIds.split(" ");
                        for (String id : ids) {
                            Cursor c = null;
                            try {
                                c = resolver.query(Uri.parse("content://mms-sms/canonical-address/" + id), null, null, null, null);
                                if (c.moveToFirst()) {
                                    String recipientAddress = c.getString(0);
                                    // Null and empty addresses are skipped, and the HashSet folds
                                    // duplicates: if three ids resolve to only two distinct
                                    // numbers, the set holds two.
                                    if (recipientAddress != null && recipientAddress.length() > 0) {
                                        set.add(recipientAddress);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                        }
                    }
                    
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                    
                // With no recipients found, the sender address from addr is used instead. If that
                // is also null, no pdu row is written for this message.
                if (set.size() == 0) {
                    // if can't get group address, try the sender address 
                    if (address != null) {
                        pduCV.put("thread_id", Long.valueOf(ThreadIds.getThreadIdForAddress(context, address)));
                        db.insert("pdu", null, pduCV);
                    }
                } else {
                    // A non-empty set maps to one thread for the whole group through
                    // ThreadIds.getThreadIdForRecipients.
                    pduCV.put("thread_id", Long.valueOf(ThreadIds.getThreadIdForRecipients(context, set)));
                    db.insert("pdu", null, pduCV);
                }
                
            } else {  // Inbox message
                
                // Inbox messages always use the address taken from addr; a null address means the
                // MMS is not inserted.
                if (address != null) {
                    pduCV.put("thread_id", Long.valueOf(ThreadIds.getThreadIdForAddress(context, address)));
                    db.insert("pdu", null, pduCV);
                }
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one provider SMS into the local sms table. It chooses the local thread, decodes the
     * leading marker into secret_type and privacy, optionally transforms the body, and writes a
     * search-index row in words. sms_id holds the provider _id, while the local row gets its own
     * _id from the insert. There is no outer catch, so an exception from ThreadIds, a resolver
     * update or a text processor call outside the inner try blocks reaches the caller.
     */
    private void insertSms(SmsRecord smsRecord) {
        
        ContentValues smsCV = new ContentValues();
        smsCV.put("sms_id", smsRecord.getId());
        smsCV.put("address", smsRecord.getAddress());
        smsCV.put("person", smsRecord.getPerson());
        smsCV.put("date", smsRecord.getDate());
        smsCV.put("protocol", smsRecord.getProtocol());
        smsCV.put("read", smsRecord.getRead());
        smsCV.put("status", smsRecord.getStatus());
        smsCV.put("type", smsRecord.getType());
        smsCV.put("reply_path_present", smsRecord.getReplyPathPresent());
        smsCV.put("subject", smsRecord.getSubject());
        smsCV.put("service_center", smsRecord.getServiceCenter());
        smsCV.put("locked", smsRecord.getLocked());
        smsCV.put("error_code", smsRecord.getErrorCode());
        smsCV.put("seen", smsRecord.getSeen());
        
        
        // Type 1 is treated as the inbox; other types first try the conversation's recipient list,
        // as insertMms does.
        if (smsRecord.getType().intValue() != 1) {  // Not inbox sms
            
            Cursor cursor = null;
            
            Set set = new HashSet();
            try {
                
                cursor = resolver.query(Uri.parse("content://mms-sms/conversations/" + smsRecord.getThreadId() + "/recipients"),
                        new String[] { "type", "recipient_ids" }, null, null, null);
                // Same recipient resolution as insertMms: the first row's recipient_ids, used only
                // when its type is 1, each id resolved through canonical-address and collected
                // without empties or duplicates.
                if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                    String strIds = cursor.getString(1);
                    String ids[] = strIds.split(" ");
                    for (String id : ids) {
                        Cursor c = null;
                        try {
                            c = resolver.query(Uri.parse("content://mms-sms/canonical-address/" + id), null, null, null, null);
                            if (c.moveToFirst()) {
                                String recipientAddress = c.getString(0);
                                if (recipientAddress != null && recipientAddress.length() > 0) {
                                    set.add(recipientAddress);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                    }
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
            // An empty set falls back to the record's own address, the same lookup used for inbox
            // SMS.
            if (set.size() != 0) {
                smsCV.put("thread_id", Long.valueOf(ThreadIds.getThreadIdForRecipients(context, set)));
            } else {
                smsCV.put("thread_id", Long.valueOf(ThreadIds.getThreadIdForAddress(context, smsRecord.getAddress())));
            }
            
        } else { // inbox sms
            // Inbox SMS always resolve their thread from the sender address alone.
            smsCV.put("thread_id", Long.valueOf(ThreadIds.getThreadIdForAddress(context, smsRecord.getAddress())));
        }
        
        String body = smsRecord.getBody();
        
        // secretType is a bit set. Bits 2, 1 and 4 come from the marker check below, and 0x10 may
        // be added during privacy processing. privacy is either 0 or 1.
        int secretType = 0;
        int privacy = 0;
        
        // A leading marker character encodes the secret type and privacy flags
        if (!TextUtils.isEmpty(body)) {
            String beginningChar = body.substring(0, 1);
            int codePoint = beginningChar.codePointAt(0);
            // The checks are independent, so one code point can set several bits; for example, a
            // character accepted by both isOptionEight and isOptionFour yields secretType 3.
            if (MessageStore.isOptionEight(codePoint)) {
                secretType |= 2;
            } 
            if (MessageStore.isOptionFour(codePoint)) {
                secretType |= 1;
            } 
            
            if (MessageStore.isOptionTwo(codePoint)) {
                privacy = 1;
            } 
            if (MessageStore.isOptionOne(codePoint)) {
                secretType |= 4;
            } 
            // The first character is removed only when at least one flag matched. A body whose
            // first character matches none of the checks is kept whole; one whose first character
            // sets privacy loses exactly that character.
            if (secretType > 0 || privacy > 0) {
                body = body.substring(1);
            }
        } 
        // Both the body and the snippet start as the stripped text; the branches below may replace
        // either one.
        smsCV.put("body", body);
        smsCV.put("sms_snippet", body);
        
        // Privacy Process
        if (textProcessor != null) {
            
            // For privacy messages the body goes through translate and that result is stored. If
            // decrypt of that result gives non-null text and encryptSecretMessage returns
            // non-null, that final result becomes the body. If encryptSecretMessage returns null,
            // bit 0x10 is set instead and the translate output stays. An exception in this step is
            // printed, and the last stored body stands.
            if (privacy == 1) {
                
                String encrypted = textProcessor.translate(body);
                smsCV.put("body", encrypted);

                try {
                    String signed = textProcessor.decrypt(encrypted);
                    if (signed != null) {
                        String returnSigned = textProcessor.encryptSecretMessage(signed);
                        if (returnSigned != null) {
                            smsCV.put("body", returnSigned);
                        } else {
                            secretType |= 0x10;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // For privacy messages the snippet never shows text; it is replaced by
                // secretTitle.
                smsCV.put("sms_snippet", textProcessor.secretTitle());

                // Write the processed body back to the SMS provider
                ContentValues update = new ContentValues();
                update.put("body", smsCV.getAsString("body"));
                resolver.update(SmsUris.CONTENT_URI,
                        update,
                        "_id = " + smsCV.getAsString("sms_id"),
                        null);
                
            } else if (EmessageContract.isBurnType(secretType)) {
                String encrypted = textProcessor.translate(body);
                smsCV.put("body", encrypted);

                try {
                    String signed = textProcessor.decrypt(encrypted);
                    if (signed != null) {
                        smsCV.put("body", signed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                smsCV.put("sms_snippet", textProcessor.timeoutTitle());

            } else if (!TextUtils.isEmpty(body) && textProcessor.isPgpPublicKey(body)) {
                smsCV.put("sms_snippet", textProcessor.decodingTitle());
                
            // Unmarked inbox message from a private address
            } else if (privacy != 1 && secretType == 0 && textProcessor.isContactByPhone(smsRecord.getAddress()) && smsRecord.getType().intValue() == 1) {
                secretType |= 0x10;
                smsCV.put("body", textProcessor.encrypt(body));
                privacy = 1;
                
                // Write the processed body back to the SMS provider
                ContentValues update = new ContentValues();
                update.put("body", smsCV.getAsString("body"));
                resolver.update(SmsUris.CONTENT_URI,
                        update,
                        "_id = " + smsCV.getAsString("sms_id"),
                        null);
                
                smsCV.put("sms_snippet", textProcessor.secretTitle());
            }
            
        }
        
        // Emoji detection runs on the final body, after any transformation, and only when a text
        // processor is set; otherwise has_emoji is not put into the values.
        if (textProcessor != null && textProcessor.containsEmoji(smsCV.getAsString("body"))) {
            smsCV.put("has_emoji", Integer.valueOf(1));
        }
        
        // The flags are stored only after every branch has run, because two of the branches change
        // them.
        smsCV.put("secret_type", Integer.valueOf(secretType));
        smsCV.put("privacy", Integer.valueOf(privacy));
        
        // Insert Sms record
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // "body" is the null-column hack, which lets the row insert even if no other column had a
        // value. SQLiteDatabase.insert returns the new row id, or -1 on failure.
        long id = db.insert("sms", "body", smsCV);
        
        // Build search index
        ContentValues cv = new ContentValues();
        cv.put("_id", Long.valueOf(id));
        cv.put("index_text", smsCV.getAsString("body"));
        cv.put("source_id", Long.valueOf(id));
        cv.put("table_to_use", Integer.valueOf(1));
        
        db.insert("words", "index_text", cv);
        
    }
    
    /**
     * Loads provider SMS (not the local table) that match a caller-built selection, newest _id
     * first, into SmsRecord objects. Each column index is looked up once; a column the provider
     * lacks gives -1 and its setter is skipped. Only SQLiteException is caught, in which case the
     * records read so far are returned.
     */
    private List queryMessages(String clauses) {
        List messages = new ArrayList();
        Cursor cursor = null;
        try {
            
            try {
                cursor = resolver.query(SmsUris.CONTENT_URI, null, clauses, null, "_id desc");
                int id_col = cursor.getColumnIndex("_id");
                int thread_id_col = cursor.getColumnIndex("thread_id");
                int address_col = cursor.getColumnIndex("address");
                int person_col = cursor.getColumnIndex("person");
                int date_col = cursor.getColumnIndex("date");
                int protocol_col = cursor.getColumnIndex("protocol");
                int read_col = cursor.getColumnIndex("read");
                int status_col = cursor.getColumnIndex("status");
                int type_col = cursor.getColumnIndex("type");
                int replyPathPresent_col = cursor.getColumnIndex("reply_path_present");
                int subject_col = cursor.getColumnIndex("subject");
                int body_col = cursor.getColumnIndex("body");
                int serviceCenter_col = cursor.getColumnIndex("service_center");
                int locked_col = cursor.getColumnIndex("locked");
                int errorCode_col = cursor.getColumnIndex("error_code");
                int seen_col = cursor.getColumnIndex("seen");
                
                while (cursor.moveToNext()) {
                    SmsRecord cv = new SmsRecord();
                    if (id_col != -1) {
                        cv.setId(Integer.valueOf(cursor.getInt(id_col)));
                    }
                    if (thread_id_col != -1) {
                        cv.setThreadId(Integer.valueOf(cursor.getInt(thread_id_col)));
                    }
                    if (address_col != -1) {
                        cv.setAddress(cursor.getString(address_col));
                    }
                    if (person_col != -1) {
                        cv.setPerson(cursor.getString(person_col));
                    }
                    if (date_col != -1) {
                        cv.setDate(Long.valueOf(cursor.getLong(date_col)));
                    }
                    if (protocol_col != -1) {
                        cv.setProtocol(Integer.valueOf(cursor.getInt(protocol_col)));
                    }
                    if (read_col != -1) {
                        cv.setRead(Integer.valueOf(cursor.getInt(read_col)));
                    }
                    if (status_col != -1) {
                        cv.setStatus(Integer.valueOf(cursor.getInt(status_col)));
                    }
                    if (type_col != -1) {
                        cv.setType(Integer.valueOf(cursor.getInt(type_col)));
                    }
                    if (replyPathPresent_col != -1) {
                        cv.setReplyPathPresent(cursor.getString(replyPathPresent_col));
                    }
                    if (subject_col != -1) {
                        cv.setSubject(cursor.getString(subject_col));
                    }
                    if (body_col != -1) {
                        cv.setBody(cursor.getString(body_col));
                    }
                    if (serviceCenter_col != -1) {
                        cv.setServiceCenter(cursor.getString(serviceCenter_col));
                    }
                    if (locked_col != -1) {
                        cv.setLocked(Integer.valueOf(cursor.getInt(locked_col)));
                    }
                    if (errorCode_col != -1) {
                        cv.setErrorCode(Integer.valueOf(cursor.getInt(errorCode_col)));
                    }
                    if (seen_col != -1) {
                        cv.setSeen(Integer.valueOf(cursor.getInt(seen_col)));
                    }
                    messages.add(cv);
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
                
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }finally {
            
        }
            
        return messages;
    }
    
    /**
     * Removes local SMS whose provider row is gone. It gathers every provider SMS _id outside type
     * 3 into an IN list, then deletes through EmessageContract.CONTENT_URI the copied rows
     * (emessage_type 0, not type 3) whose sms_id is not in that list. Returns the delete count, or
     * 0 when reading the provider failed.
     */
    private int deleteStaleSms() {
        int deleteCount = 0;
        StringBuilder idBuilder = null;
        Cursor cursor = null;
        try {
            cursor = resolver.query(SmsUris.CONTENT_URI, new String[] { "_id" }, "type != 3", null, null);
            // Same list format as markThreadRead: ids 7 and 9 become "( 7,9 )".
            idBuilder = new StringBuilder();
            idBuilder.append("( ");
            while (cursor.moveToNext()) {
                idBuilder.append(cursor.getInt(cursor.getColumnIndex("_id")) + ",");                    
            }
            idBuilder.deleteCharAt(idBuilder.length() - 1);
            idBuilder.append(" )");
        }catch (SQLiteException e) {
            e.printStackTrace();
            // Nulling the builder skips the delete, so a failed provider read cannot be mistaken
            // for an empty provider and clear every copied row.
            idBuilder = null;
            
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (idBuilder != null && idBuilder.length() != 0) {
            deleteCount = resolver.delete(EmessageContract.CONTENT_URI, 
                    "emessage_type = 0 AND type != 3 " +
                    " AND sms_id NOT IN " + idBuilder.toString(), null);
        } 
        return deleteCount;
    }
    
    /**
     * Returns the newest MMS at uri (largest _id outside msg_box 3), or null when there is none or
     * the query throws SQLiteException. Sorting by _id descending puts that message under
     * moveToFirst. syncMms calls this on MmsUris for the provider side and on MmsAllUris for the
     * local side.
     */
    private MmsRecord loadMms(Uri uri) {
        
        MmsRecord pduRecord = null;

        Cursor cursor = null;
        try {
            try {
                
                cursor = resolver.query(uri,
                        null, "msg_box  != 3", null, "_id desc");
                if(cursor.moveToFirst()) {
                    // Values pass through ContentValues so that string columns can be read back as
                    // Integer: getAsInteger parses msg_box and m_type from their strings and
                    // yields null when a value cannot be parsed.
                    ContentValues cv = new ContentValues();
                    cv.put("_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    cv.put("thread_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("thread_id"))));
                    cv.put("date", Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
                    cv.put("msg_box", cursor.getString(cursor.getColumnIndex("msg_box")));
                    cv.put("read", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("read"))));
                    cv.put("m_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("m_id"))));
                    cv.put("sub", cursor.getString(cursor.getColumnIndex("sub")));
                    cv.put("sub_cs", cursor.getString(cursor.getColumnIndex("sub_cs")));
                    cv.put("ct_t", cursor.getString(cursor.getColumnIndex("ct_t")));
                    cv.put("ct_l", cursor.getString(cursor.getColumnIndex("ct_l")));
                    cv.put("exp", cursor.getString(cursor.getColumnIndex("exp")));
                    cv.put("m_cls", cursor.getString(cursor.getColumnIndex("m_cls")));
                    cv.put("m_type", cursor.getString(cursor.getColumnIndex("m_type")));
                    cv.put("v", cursor.getString(cursor.getColumnIndex("v")));
                    cv.put("m_size", cursor.getString(cursor.getColumnIndex("m_size")));
                    cv.put("pri", cursor.getString(cursor.getColumnIndex("pri")));
                    cv.put("rr", cursor.getString(cursor.getColumnIndex("rr")));
                    cv.put("rpt_a", cursor.getString(cursor.getColumnIndex("rpt_a")));
                    cv.put("resp_st", cursor.getString(cursor.getColumnIndex("resp_st")));
                    cv.put("st", cursor.getString(cursor.getColumnIndex("st")));
                    cv.put("tr_id", cursor.getString(cursor.getColumnIndex("tr_id")));
                    cv.put("retr_st", cursor.getString(cursor.getColumnIndex("retr_st")));
                    cv.put("retr_txt", cursor.getString(cursor.getColumnIndex("retr_txt")));
                    cv.put("retr_txt_cs", cursor.getString(cursor.getColumnIndex("retr_txt_cs")));
                    cv.put("read_status", cursor.getString(cursor.getColumnIndex("read_status")));
                    cv.put("ct_cls", cursor.getString(cursor.getColumnIndex("ct_cls")));
                    cv.put("resp_txt", cursor.getString(cursor.getColumnIndex("resp_txt")));
                    cv.put("d_tm", cursor.getString(cursor.getColumnIndex("d_tm")));
                    cv.put("d_rpt", cursor.getString(cursor.getColumnIndex("d_rpt")));
                    cv.put("locked", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("locked"))));
                    cv.put("seen", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("seen"))));
                    pduRecord = new MmsRecord(cv.getAsInteger("_id"),
                            cv.getAsInteger("thread_id"),
                            cv.getAsLong("date"),
                            cv.getAsInteger("msg_box"),
                            cv.getAsInteger("read"),
                            cv.getAsInteger("m_id"),
                            cv.getAsString("sub"),
                            cv.getAsString("sub_cs"),
                            cv.getAsString("ct_t"),
                            cv.getAsString("ct_l"),
                            cv.getAsString("exp"),
                            cv.getAsString("m_cls"),
                            cv.getAsInteger("m_type"),
                            cv.getAsString("v"),
                            cv.getAsString("m_size"),
                            cv.getAsString("pri"),
                            cv.getAsString("rr"),
                            cv.getAsString("rpt_a"),
                            cv.getAsString("resp_st"),
                            cv.getAsString("st"),
                            cv.getAsString("tr_id"),
                            cv.getAsString("retr_st"),
                            cv.getAsString("retr_txt"),
                            cv.getAsString("retr_txt_cs"),
                            cv.getAsString("read_status"),
                            cv.getAsString("ct_cls"),
                            cv.getAsString("resp_txt"),
                            cv.getAsString("d_tm"),
                            cv.getAsString("d_rpt"),
                            cv.getAsInteger("locked"),
                            cv.getAsInteger("seen"));
                    
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
                
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }finally {
            
        }

        return pduRecord;
    }
    
    /**
     * Reads the newest count provider MMS outside msg_box 3, newest first. count is decremented
     * before the check, so a count of 3 stops after the third record, while a count of 0 or less
     * never reaches zero and reads the whole cursor. syncMms passes only positive differences.
     */
    private List loadMmsList(int count) {
        List pduList = new ArrayList();
        Cursor cursor = null;
        try {
            try {
                
                cursor = resolver.query(MmsUris.CONTENT_URI, null, "msg_box != 3", null, "_id desc");
                
                while (cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    cv.put("thread_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("thread_id"))));
                    cv.put("date", Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
                    cv.put("msg_box", cursor.getString(cursor.getColumnIndex("msg_box")));
                    cv.put("read", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("read"))));
                    cv.put("m_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("m_id"))));
                    cv.put("sub", cursor.getString(cursor.getColumnIndex("sub")));
                    cv.put("sub_cs", cursor.getString(cursor.getColumnIndex("sub_cs")));
                    cv.put("ct_t", cursor.getString(cursor.getColumnIndex("ct_t")));
                    cv.put("ct_l", cursor.getString(cursor.getColumnIndex("ct_l")));
                    cv.put("exp", cursor.getString(cursor.getColumnIndex("exp")));
                    cv.put("m_cls", cursor.getString(cursor.getColumnIndex("m_cls")));
                    cv.put("m_type", cursor.getString(cursor.getColumnIndex("m_type")));
                    cv.put("v", cursor.getString(cursor.getColumnIndex("v")));
                    cv.put("m_size", cursor.getString(cursor.getColumnIndex("m_size")));
                    cv.put("pri", cursor.getString(cursor.getColumnIndex("pri")));
                    cv.put("rr", cursor.getString(cursor.getColumnIndex("rr")));
                    cv.put("rpt_a", cursor.getString(cursor.getColumnIndex("rpt_a")));
                    cv.put("resp_st", cursor.getString(cursor.getColumnIndex("resp_st")));
                    cv.put("st", cursor.getString(cursor.getColumnIndex("st")));
                    cv.put("tr_id", cursor.getString(cursor.getColumnIndex("tr_id")));
                    cv.put("retr_st", cursor.getString(cursor.getColumnIndex("retr_st")));
                    cv.put("retr_txt", cursor.getString(cursor.getColumnIndex("retr_txt")));
                    cv.put("retr_txt_cs", cursor.getString(cursor.getColumnIndex("retr_txt_cs")));
                    cv.put("read_status", cursor.getString(cursor.getColumnIndex("read_status")));
                    cv.put("ct_cls", cursor.getString(cursor.getColumnIndex("ct_cls")));
                    cv.put("resp_txt", cursor.getString(cursor.getColumnIndex("resp_txt")));
                    cv.put("d_tm", cursor.getString(cursor.getColumnIndex("d_tm")));
                    cv.put("d_rpt", cursor.getString(cursor.getColumnIndex("d_rpt")));
                    cv.put("locked", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("locked"))));
                    cv.put("seen", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("seen"))));
                    pduList.add(new MmsRecord(cv.getAsInteger("_id"),
                            cv.getAsInteger("thread_id"),
                            cv.getAsLong("date"),
                            cv.getAsInteger("msg_box"),
                            cv.getAsInteger("read"),
                            cv.getAsInteger("m_id"),
                            cv.getAsString("sub"),
                            cv.getAsString("sub_cs"),
                            cv.getAsString("ct_t"),
                            cv.getAsString("ct_l"),
                            cv.getAsString("exp"),
                            cv.getAsString("m_cls"),
                            cv.getAsInteger("m_type"),
                            cv.getAsString("v"),
                            cv.getAsString("m_size"),
                            cv.getAsString("pri"),
                            cv.getAsString("rr"),
                            cv.getAsString("rpt_a"),
                            cv.getAsString("resp_st"),
                            cv.getAsString("st"),
                            cv.getAsString("tr_id"),
                            cv.getAsString("retr_st"),
                            cv.getAsString("retr_txt"),
                            cv.getAsString("retr_txt_cs"),
                            cv.getAsString("read_status"),
                            cv.getAsString("ct_cls"),
                            cv.getAsString("resp_txt"),
                            cv.getAsString("d_tm"),
                            cv.getAsString("d_rpt"),
                            cv.getAsInteger("locked"),
                            cv.getAsInteger("seen")));
                    
                    if (--count == 0) {
                        break;
                    }
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
                
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }finally {
            
        }
        
        return pduList;
    }

    /**
     * Same row mapping as loadMmsList, but with no limit and a caller-built selection over
     * provider MMS. syncMms uses it to fetch every MMS whose _id is absent from the local pdu
     * table.
     */
    private List queryMmsList(String clauses) {
        List pduList = new ArrayList();
        Cursor cursor = null;
        try {
            try {
                
                cursor = resolver.query(MmsUris.CONTENT_URI, null, clauses, null, "_id desc");
                
                while (cursor.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
                    cv.put("thread_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("thread_id"))));
                    cv.put("date", Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))));
                    cv.put("msg_box", cursor.getString(cursor.getColumnIndex("msg_box")));
                    cv.put("read", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("read"))));
                    cv.put("m_id", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("m_id"))));
                    cv.put("sub", cursor.getString(cursor.getColumnIndex("sub")));
                    cv.put("sub_cs", cursor.getString(cursor.getColumnIndex("sub_cs")));
                    cv.put("ct_t", cursor.getString(cursor.getColumnIndex("ct_t")));
                    cv.put("ct_l", cursor.getString(cursor.getColumnIndex("ct_l")));
                    cv.put("exp", cursor.getString(cursor.getColumnIndex("exp")));
                    cv.put("m_cls", cursor.getString(cursor.getColumnIndex("m_cls")));
                    cv.put("m_type", cursor.getString(cursor.getColumnIndex("m_type")));
                    cv.put("v", cursor.getString(cursor.getColumnIndex("v")));
                    cv.put("m_size", cursor.getString(cursor.getColumnIndex("m_size")));
                    cv.put("pri", cursor.getString(cursor.getColumnIndex("pri")));
                    cv.put("rr", cursor.getString(cursor.getColumnIndex("rr")));
                    cv.put("rpt_a", cursor.getString(cursor.getColumnIndex("rpt_a")));
                    cv.put("resp_st", cursor.getString(cursor.getColumnIndex("resp_st")));
                    cv.put("st", cursor.getString(cursor.getColumnIndex("st")));
                    cv.put("tr_id", cursor.getString(cursor.getColumnIndex("tr_id")));
                    cv.put("retr_st", cursor.getString(cursor.getColumnIndex("retr_st")));
                    cv.put("retr_txt", cursor.getString(cursor.getColumnIndex("retr_txt")));
                    cv.put("retr_txt_cs", cursor.getString(cursor.getColumnIndex("retr_txt_cs")));
                    cv.put("read_status", cursor.getString(cursor.getColumnIndex("read_status")));
                    cv.put("ct_cls", cursor.getString(cursor.getColumnIndex("ct_cls")));
                    cv.put("resp_txt", cursor.getString(cursor.getColumnIndex("resp_txt")));
                    cv.put("d_tm", cursor.getString(cursor.getColumnIndex("d_tm")));
                    cv.put("d_rpt", cursor.getString(cursor.getColumnIndex("d_rpt")));
                    cv.put("locked", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("locked"))));
                    cv.put("seen", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("seen"))));
                    pduList.add(new MmsRecord(cv.getAsInteger("_id"),
                            cv.getAsInteger("thread_id"),
                            cv.getAsLong("date"),
                            cv.getAsInteger("msg_box"),
                            cv.getAsInteger("read"),
                            cv.getAsInteger("m_id"),
                            cv.getAsString("sub"),
                            cv.getAsString("sub_cs"),
                            cv.getAsString("ct_t"),
                            cv.getAsString("ct_l"),
                            cv.getAsString("exp"),
                            cv.getAsString("m_cls"),
                            cv.getAsInteger("m_type"),
                            cv.getAsString("v"),
                            cv.getAsString("m_size"),
                            cv.getAsString("pri"),
                            cv.getAsString("rr"),
                            cv.getAsString("rpt_a"),
                            cv.getAsString("resp_st"),
                            cv.getAsString("st"),
                            cv.getAsString("tr_id"),
                            cv.getAsString("retr_st"),
                            cv.getAsString("retr_txt"),
                            cv.getAsString("retr_txt_cs"),
                            cv.getAsString("read_status"),
                            cv.getAsString("ct_cls"),
                            cv.getAsString("resp_txt"),
                            cv.getAsString("d_tm"),
                            cv.getAsString("d_rpt"),
                            cv.getAsInteger("locked"),
                            cv.getAsInteger("seen")));
                    
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
                
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }finally {
            
        }
        
        return pduList;
    }
    
    /**
     * Newest copied SMS in the local table: the highest sms_id among rows with emessage_type 0,
     * not type 3, and a non-null sms_id. Returns null when there is none or on SQLiteException.
     */
    private SmsRecord getLatestSms() {
        
        SmsRecord sms = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            try {
                
                cursor = db.query(
                        "sms", null, 
                        "emessage_type =  0 AND type != 3 AND sms_id is not null ", 
                        null, null, null, "sms_id desc");
                if(cursor.moveToFirst()) {
                    // The record is built with sms_id as its id, so it compares directly with
                    // provider _id values. No thread_id is passed; syncSms uses only this record's
                    // id.
                    sms = new SmsRecord(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("sms_id"))),
                            cursor.getString(cursor.getColumnIndex("address")),
                            cursor.getString(cursor.getColumnIndex("person")),
                            Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("protocol"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("read"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("status"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("type"))),
                            cursor.getString(cursor.getColumnIndex("reply_path_present")),
                            cursor.getString(cursor.getColumnIndex("subject")),
                            cursor.getString(cursor.getColumnIndex("body")),
                            cursor.getString(cursor.getColumnIndex("service_center")),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("locked"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("error_code"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("seen"))));
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
                
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }finally {
        }
        
        return sms;
        
    }
    
    /**
     * Loads up to count of the newest copied SMS from the local table, keyed by sms_id so the keys
     * line up with the provider _id keys of loadSmsMapFromProvider. count is checked after
     * moveToNext, so a count of 0 returns an empty map.
     */
    private SparseArray loadSmsMap(int count) {
        SparseArray smsMap = new SparseArray();
        Cursor cursor = null;
        try {
            try {
                
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                cursor = db.query(
                        "sms", null, 
                        "emessage_type =  0 AND type != 3 AND sms_id is not null ", 
                        null, null, null, "sms_id desc");
                SmsRecord sms;
                while (cursor.moveToNext() && count > 0) {
                    sms = new SmsRecord(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("sms_id"))),
                            cursor.getString(cursor.getColumnIndex("address")),
                            cursor.getString(cursor.getColumnIndex("person")),
                            Long.valueOf(cursor.getLong(cursor.getColumnIndex("date"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("protocol"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("read"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("status"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("type"))),
                            cursor.getString(cursor.getColumnIndex("reply_path_present")),
                            cursor.getString(cursor.getColumnIndex("subject")),
                            cursor.getString(cursor.getColumnIndex("body")),
                            cursor.getString(cursor.getColumnIndex("service_center")),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("locked"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("error_code"))),
                            Integer.valueOf(cursor.getInt(cursor.getColumnIndex("seen"))));
                    // A repeated sms_id would replace the earlier entry in the SparseArray.
                    smsMap.put(sms.getId().intValue(), sms);
                    --count;
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
                
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }finally {
            
        }
        
        return smsMap;
    }

    /**
     * Provider side of the equal-count comparison in syncSms. It loads up to count of the newest
     * provider SMS outside type 3, keyed by _id, using the same column mapping as queryMessages,
     * which skips absent columns.
     */
    private SparseArray loadSmsMapFromProvider(int count) {
        SparseArray smsMap = new SparseArray();
        Cursor cursor = null;
        try {
            
            try {
                cursor = resolver.query(SmsUris.CONTENT_URI, null, "type != 3", null, "_id desc");
                int id_col = cursor.getColumnIndex("_id");
                int thread_id_col = cursor.getColumnIndex("thread_id");
                int address_col = cursor.getColumnIndex("address");
                int person_col = cursor.getColumnIndex("person");
                int date_col = cursor.getColumnIndex("date");
                int protocol_col = cursor.getColumnIndex("protocol");
                int read_col = cursor.getColumnIndex("read");
                int status_col = cursor.getColumnIndex("status");
                int type_col = cursor.getColumnIndex("type");
                int replyPathPresent_col = cursor.getColumnIndex("reply_path_present");
                int subject_col = cursor.getColumnIndex("subject");
                int body_col = cursor.getColumnIndex("body");
                int serviceCenter_col = cursor.getColumnIndex("service_center");
                int locked_col = cursor.getColumnIndex("locked");
                int errorCode_col = cursor.getColumnIndex("error_code");
                int seen_col = cursor.getColumnIndex("seen");
                SmsRecord sms;
                while (cursor.moveToNext() && count > 0) {
                    sms = new SmsRecord();
                    if (id_col != -1) {
                        sms.setId(Integer.valueOf(cursor.getInt(id_col)));
                    }
                    if (thread_id_col != -1) {
                        sms.setThreadId(Integer.valueOf(cursor.getInt(thread_id_col)));
                    }
                    if (address_col != -1) {
                        sms.setAddress(cursor.getString(address_col));
                    }
                    if (person_col != -1) {
                        sms.setPerson(cursor.getString(person_col));
                    }
                    if (date_col != -1) {
                        sms.setDate(Long.valueOf(cursor.getLong(date_col)));
                    }
                    if (protocol_col != -1) {
                        sms.setProtocol(Integer.valueOf(cursor.getInt(protocol_col)));
                    }
                    if (read_col != -1) {
                        sms.setRead(Integer.valueOf(cursor.getInt(read_col)));
                    }
                    if (status_col != -1) {
                        sms.setStatus(Integer.valueOf(cursor.getInt(status_col)));
                    }
                    if (type_col != -1) {
                        sms.setType(Integer.valueOf(cursor.getInt(type_col)));
                    }
                    if (replyPathPresent_col != -1) {
                        sms.setReplyPathPresent(cursor.getString(replyPathPresent_col));
                    }
                    if (subject_col != -1) {
                        sms.setSubject(cursor.getString(subject_col));
                    }
                    if (body_col != -1) {
                        sms.setBody(cursor.getString(body_col));
                    }
                    if (serviceCenter_col != -1) {
                        sms.setServiceCenter(cursor.getString(serviceCenter_col));
                    }
                    if (locked_col != -1) {
                        sms.setLocked(Integer.valueOf(cursor.getInt(locked_col)));
                    }
                    if (errorCode_col != -1) {
                        sms.setErrorCode(Integer.valueOf(cursor.getInt(errorCode_col)));
                    }
                    if (seen_col != -1) {
                        sms.setSeen(Integer.valueOf(cursor.getInt(seen_col)));
                    }
                    smsMap.put(sms.getId().intValue(),sms);
                    --count;
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
                
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            
        }finally {
            
        }
        
        return smsMap;
    }

    /**
     * Sync SMS and MMS
     */
    public final synchronized void syncMessages() {
        
        // The method is synchronized on the instance, so overlapping calls run one after another.
        // Each call applies at most one kind of change: if syncSms reports a change, MMS is not
        // checked until the next call, and stale-row pruning runs only when neither sync reported
        // one.
        if (syncSms()) {
            resolver.notifyChange(ConversationUris.CONTENT_URI, null);
        } else if (syncMms()){
            resolver.notifyChange(ConversationUris.CONTENT_URI, null);
        } else {
            // Pruning runs only when a provider holds fewer rows than the local copy. For example,
            // 118 provider SMS against 120 local rows means rows were removed from the provider,
            // so deleteStaleSms drops local rows whose sms_id is no longer there. Equal counts, or
            // -1 from either count, skip it.
            int deleteCount = 0;
            int mdc = 0;
            int msc = countSms();
            int msrc = countSmsRows();
            if ((msc != -1) && (msrc != -1) && (msc < msrc)) {
                deleteCount += deleteStaleSms();
            }
        
            int mmc = countMms();
            int mprc = countPduRows();
            // Same rule for MMS; mdc holds only the MMS part before it is added to deleteCount.
            if ((mmc != -1) && (mprc != -1) && (mmc < mprc)) {
                mdc = deleteStaleMms();
                deleteCount += mdc;
            }
        
            // Observers are notified only if at least one local row was actually removed.
            if (deleteCount > 0) {
                resolver.notifyChange(ConversationUris.CONTENT_URI, null);
            }
        }
    }
    
    /**
     * Returns true whenever the provider holds more MMS than the local table, or when the
     * equal-count branch inserted or updated a row. Otherwise it returns false, which leaves a
     * negative difference to the pruning in syncMessages.
     */
    private boolean syncMms() {
        int mmsc = countMms();
        int mprc = countPduRows();
        if (mmsc != -1 && mprc != -1) {
            int diff = mmsc - mprc;
            if (diff > 0) {  // Have New MMS
                
                // Example: 50 provider MMS against 48 local rows gives diff 2, so the two newest
                // provider MMS are loaded.
                List dbList = loadMmsList(diff);
                
                int insertCount = 0;
                // The newest local id sets a floor: provider records at or below it are skipped.
                // Continuing the example, with a newest local id of 40, provider ids 45 and 44 are
                // both inserted and insertCount reaches 2.
                MmsRecord latest = loadMms(MmsAllUris.CONTENT_URI);
                Iterator iter = dbList.iterator();
                while (iter.hasNext()) {
                    MmsRecord pdu = (MmsRecord) iter.next();
                    if (latest != null && pdu.getId().intValue() <= latest.getId().intValue()) {
                        continue;
                    }
                    insertMms(pdu);
                    ++insertCount;
                }
                
                // Lost some MMS, re-Insert all lost MMS records
                if (insertCount < diff) {
                    String exclude = queryPduIds("msg_box != 3");
                    String clauses = "msg_box != 3 AND _id NOT IN " + exclude;
                    List mmsList = queryMmsList(clauses);
                    iter = mmsList.iterator();
                    while (iter.hasNext()) {
                        MmsRecord pdu1 = (MmsRecord) iter.next();
                        try {
                            insertMms(pdu1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } 
                    }
                }
                
                // The broadcast depends only on the newest provider MMS (index 0, since the list
                // is newest first) being in msg_box 1, whether or not it was inserted in this
                // call.
                if (dbList.size() > 0 && ((MmsRecord) dbList.get(0)).getMsgBox().intValue() == 1) {
                    newMessageIntent.putExtra("type", "mms");
                    context.sendBroadcast(newMessageIntent);
                }
                return true;
            } else if (diff == 0) {
                // Equal counts can still hide a change: the provider's newest MMS may be newer
                // than the local newest (an addition balanced by a removal), or the same message
                // with changed fields.
                MmsRecord latest = loadMms(MmsUris.CONTENT_URI);
                MmsRecord latest1 = loadMms(MmsAllUris.CONTENT_URI);
                
                // If either side has no MMS, nothing is compared and the method falls through to
                // return false.
                if (latest != null && latest1 != null) {
                    int pId = latest.getId().intValue();
                    int jId = latest1.getId().intValue();
                    // A provider id above the newest local id is inserted like a new message, with
                    // thread resolution and address rows.
                    if (pId > jId) {
                        insertMms(latest);
                        return true;
                    }
                    // The same id with different toString output counts as changed, and the local
                    // pdu row is overwritten from the provider record. thread_id is not in these
                    // values, so the local thread assignment stays.
                    if (pId == jId && !latest.toString().equals(latest1.toString())) {
                        ContentValues pduCV = new ContentValues();
                        pduCV.put("_id", latest.getId());
                        pduCV.put("date", latest.getDate());
                        pduCV.put("msg_box", latest.getMsgBox());
                        pduCV.put("read", latest.getRead());
                        pduCV.put("m_id", latest.getMessageId());
                        pduCV.put("sub", latest.getSubject());
                        pduCV.put("sub_cs", latest.getSubjectCharset());
                        pduCV.put("ct_t", latest.getContentType());
                        pduCV.put("ct_l", latest.getContentLocation());
                        pduCV.put("exp", latest.getExpiry());
                        pduCV.put("m_cls", latest.getMessageClass());
                        pduCV.put("m_type", latest.getMessageType());
                        pduCV.put("v", latest.getMmsVersion());
                        pduCV.put("m_size", latest.getMessageSize());
                        pduCV.put("pri", latest.getPriority());
                        pduCV.put("rr", latest.getReadReport());
                        pduCV.put("rpt_a", latest.getReportAllowed());
                        pduCV.put("resp_st", latest.getResponseStatus());
                        pduCV.put("st", latest.getStatus());
                        pduCV.put("tr_id", latest.getTransactionId());
                        pduCV.put("retr_st", latest.getRetrieveStatus());
                        pduCV.put("retr_txt", latest.getRetrieveText());
                        pduCV.put("retr_txt_cs", latest.getRetrieveTextCharset());
                        pduCV.put("read_status", latest.getReadStatus());
                        pduCV.put("ct_cls", latest.getContentClass());
                        pduCV.put("resp_txt", latest.getResponseText());
                        pduCV.put("d_tm", latest.getDeliveryTime());
                        pduCV.put("d_rpt", latest.getDeliveryReport());
                        pduCV.put("locked", latest.getLocked());
                        pduCV.put("seen", latest.getSeen());
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // The update matches on _id, which insertMms stored unchanged from the
                        // provider.
                        db.update("pdu", pduCV, "_id =  " + latest.getId(), null);
                        return true;
                    }
                }
            }
        }

        return false;
    }
    
    /**
     * Mirrors syncMms for SMS. New provider SMS above the newest local sms_id are inserted,
     * missing ones are recovered by id exclusion, and with equal counts the ten newest on each
     * side are compared. Returns true when the provider holds more SMS or one local row was
     * updated.
     */
    private boolean syncSms() {
        int msc = countSms();
        int msrc = countSmsRows();
        
        if (msc != -1 && msrc != -1) {
            // A negative diff (the local table holds more) leads to false, so syncMessages can go
            // on to check MMS or prune.
            int diff = msc - msrc;
            if (diff > 0) {   // Have New SMS
                
                int insertCount = 0;
                // The provider and local counts use matching filters (type != 3, plus
                // emessage_type 0 locally), so diff is the number of provider SMS not yet copied;
                // 120 against 118 loads the two newest.
                List dbList = loadSmsList(diff);
                
                // If inserted SMS is older than the latest SMS, ignored
                SmsRecord latest = getLatestSms();
                
                Iterator iter = dbList.iterator();
                while (iter.hasNext()) {
                    SmsRecord sms = (SmsRecord) iter.next();
                    // The floor is the highest local sms_id. Provider ids at or below it are
                    // skipped here, so older messages that appear in the provider are left to the
                    // recovery pass.
                    if (latest != null && sms.getId().intValue() <= latest.getId().intValue()) {
                        continue;
                    }
                    insertSms(sms);
                    ++insertCount;
                }
                
                // Lost some sms, re-Insert all lost SMS records
                if (insertCount < diff) {
                    String exclude = querySmsIds("type != 3 AND emessage_type = 0");
                    String clauses = "type != 3 AND _id NOT IN " + exclude;
                    List smsList = queryMessages(clauses);
                    iter = smsList.iterator();
                    while (iter.hasNext()) {
                        SmsRecord pdu1 = (SmsRecord) iter.next();
                        try {
                            insertSms(pdu1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } 
                    }
                }
                
                // dbList is newest first, so this checks whether the newest provider SMS is an
                // inbox message (type 1) before broadcasting with type "sms".
                if (dbList.size() > 0 && ((SmsRecord) dbList.get(0)).getType().intValue() == 1) {
                    newMessageIntent.putExtra("type", "sms");
                    context.sendBroadcast(newMessageIntent);
                }

                return true;
                
            } else if (diff == 0) {
                
                // The ten newest on each side are matched by id; an id present on only one side is
                // ignored here.
                SparseArray dbSmsMap = loadSmsMapFromProvider(10);
                SparseArray pSmsMap = loadSmsMap(10);
                
                for (int i = 0; i < dbSmsMap.size(); i++) {
                    Integer smsId = dbSmsMap.keyAt(i);
                    if (pSmsMap.indexOfKey(smsId) >= 0) {
                        SmsRecord dbSms = (SmsRecord) dbSmsMap.get(smsId.intValue());
                        SmsRecord pSms = (SmsRecord) pSmsMap.get(smsId.intValue());
                        // The first pair whose toString output differs is written back and the
                        // method returns, so at most one local row is refreshed per call. body,
                        // thread_id, secret_type and privacy are not in these values, so the
                        // stored body and flags stay as insertSms wrote them.
                        if (!dbSms.toString().equals(pSms.toString())) {
                            ContentValues smsCV = new ContentValues();
                            smsCV.put("sms_id", dbSms.getId());
                            smsCV.put("address", dbSms.getAddress());
                            smsCV.put("person", dbSms.getPerson());
                            smsCV.put("date", dbSms.getDate());
                            smsCV.put("protocol", dbSms.getProtocol());
                            smsCV.put("read", dbSms.getRead());
                            smsCV.put("status", dbSms.getStatus());
                            smsCV.put("type", dbSms.getType());
                            smsCV.put("reply_path_present", dbSms.getReplyPathPresent());
                            smsCV.put("subject", dbSms.getSubject());
                            smsCV.put("service_center", dbSms.getServiceCenter());
                            smsCV.put("locked", dbSms.getLocked());
                            smsCV.put("error_code", dbSms.getErrorCode());
                            smsCV.put("seen", dbSms.getSeen());
                            // The local row is matched by sms_id through
                            // EmessageContract.CONTENT_URI, with the id passed as a bound
                            // argument.
                            resolver.update(EmessageContract.CONTENT_URI, smsCV, 
                                    "sms_id = ? ", new String[] {String.valueOf(dbSms.getId())});
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }
    
    /**
     * Uses the same column mapping as queryMessages, limited to the newest diff provider SMS
     * outside type 3, newest first. diff is decremented before the check, so a non-positive diff
     * reads the whole cursor; syncSms passes only positive values.
     */
    private List loadSmsList(int diff) {
        List records = new ArrayList();
        Cursor cursor = null;
        try {
            try {
                
                cursor = resolver.query(SmsUris.CONTENT_URI, null, "type != 3", null, "_id desc");
                int id_col = cursor.getColumnIndex("_id");
                int thread_id_col = cursor.getColumnIndex("thread_id");
                int address_col = cursor.getColumnIndex("address");
                int person_col = cursor.getColumnIndex("person");
                int date_col = cursor.getColumnIndex("date");
                int protocol_col = cursor.getColumnIndex("protocol");
                int read_col = cursor.getColumnIndex("read");
                int status_col = cursor.getColumnIndex("status");
                int type_col = cursor.getColumnIndex("type");
                int replyPathPresent_col = cursor.getColumnIndex("reply_path_present");
                int subject_col = cursor.getColumnIndex("subject");
                int body_col = cursor.getColumnIndex("body");
                int serviceCenter_col = cursor.getColumnIndex("service_center");
                int locked_col = cursor.getColumnIndex("locked");
                int errorCode_col = cursor.getColumnIndex("error_code");
                int seen_col = cursor.getColumnIndex("seen");
                while (cursor.moveToNext()) {
                    SmsRecord cv = new SmsRecord();
                    if (id_col != -1) {
                        cv.setId(Integer.valueOf(cursor.getInt(id_col)));
                    }
                    if (thread_id_col != -1) {
                        cv.setThreadId(Integer.valueOf(cursor.getInt(thread_id_col)));
                    }
                    if (address_col != -1) {
                        cv.setAddress(cursor.getString(address_col));
                    }
                    if (person_col != -1) {
                        cv.setPerson(cursor.getString(person_col));
                    }
                    if (date_col != -1) {
                        cv.setDate(Long.valueOf(cursor.getLong(date_col)));
                    }
                    if (protocol_col != -1) {
                        cv.setProtocol(Integer.valueOf(cursor.getInt(protocol_col)));
                    }
                    if (read_col != -1) {
                        cv.setRead(Integer.valueOf(cursor.getInt(read_col)));
                    }
                    if (status_col != -1) {
                        cv.setStatus(Integer.valueOf(cursor.getInt(status_col)));
                    }
                    if (type_col != -1) {
                        cv.setType(Integer.valueOf(cursor.getInt(type_col)));
                    }
                    if (replyPathPresent_col != -1) {
                        cv.setReplyPathPresent(cursor.getString(replyPathPresent_col));
                    }
                    if (subject_col != -1) {
                        cv.setSubject(cursor.getString(subject_col));
                    }
                    if (body_col != -1) {
                        cv.setBody(cursor.getString(body_col));
                    }
                    if (serviceCenter_col != -1) {
                        cv.setServiceCenter(cursor.getString(serviceCenter_col));
                    }
                    if (locked_col != -1) {
                        cv.setLocked(Integer.valueOf(cursor.getInt(locked_col)));
                    }
                    if (errorCode_col != -1) {
                        cv.setErrorCode(Integer.valueOf(cursor.getInt(errorCode_col)));
                    }
                    if (seen_col != -1) {
                        cv.setSeen(Integer.valueOf(cursor.getInt(seen_col)));
                    }
                    records.add(cv);
                    if (--diff == 0) {
                        break;
                    }
                }
                
            }catch (SQLiteException e) {
                e.printStackTrace();
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }finally {
        }

        return records;
    }

    /**
     * Builds an SQL IN list of local sms_id values that match clauses; for example, ids 3 and 5
     * give "(3,5 )". Returns null when no row matches or the query fails. deleteThread checks for
     * null before putting the result into a selection.
     */
    private String querySmsIds(String clauses) {
        Cursor cursor = null;
        StringBuilder builder = null;
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String ids = null;
        try {
            
            ids = null;
            cursor = db.query("sms", 
                    new String[] {"sms_id"}, 
                    clauses, null, null, null, null);
            
            // Only a non-empty result builds the list; deleteCharAt then drops the trailing comma
            // before " )" closes it.
            if (cursor.getCount() != 0) {
                
                builder = new StringBuilder();
                builder.append('(');
                while (cursor.moveToNext()) { // read record id
                    builder.append(cursor.getString(cursor.getColumnIndex("sms_id")));
                    builder.append(',');
                }
                
                builder.deleteCharAt(builder.length() - 1);
                builder.append(" )");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (builder != null && builder.length() != 0) {
            ids = builder.toString();
        } 
        
        return ids;
    }
    /**
     * Same as querySmsIds, but reads the local pdu table's _id column. Because insertMms keeps the
     * provider _id, these ids also address rows in the provider.
     */
    private String queryPduIds(String clauses) {
        Cursor cursor = null;
        StringBuilder builder = null;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String ids = null;
        try {

            ids = null;
            cursor = db.query("pdu",
                    new String[] {"_id"},
                    clauses, null, null, null, null);

            if (cursor.getCount() != 0) {

                builder = new StringBuilder();
                builder.append('(');
                while (cursor.moveToNext()) { // read record id
                    builder.append(cursor.getString(cursor.getColumnIndex("_id")));
                    builder.append(',');
                }

                builder.deleteCharAt(builder.length() - 1);
                builder.append(" )");
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (builder != null && builder.length() != 0) {
            ids = builder.toString();
        }

        return ids;
    }

    /**
     * Same pruning as deleteStaleSms, for MMS. Provider _id values outside msg_box 3 form the list
     * of ids to keep, and local rows behind MmsAllUris whose _id is not in it are deleted. Returns
     * 0 when reading the provider failed with SQLiteException.
     */
    private int deleteStaleMms() {
        int deleteCount = 0;
        StringBuilder idBuilder = null;
        
        Cursor cursor = null;
        try {
            cursor = resolver.query(MmsUris.CONTENT_URI, new String[] { "_id" }, "msg_box != 3", null, null);
            idBuilder = new StringBuilder();
            idBuilder.append("( ");
            while (cursor.moveToNext()) {
                idBuilder.append(cursor.getInt(cursor.getColumnIndex("_id")) + ",");                    
            }
            idBuilder.deleteCharAt(idBuilder.length() - 1);
            idBuilder.append(" )");
        }catch (SQLiteException e) {
            e.printStackTrace();
            idBuilder = null;
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        if (idBuilder != null && idBuilder.length() != 0) {
            // MmsAllUris is also where syncMms reads the newest local MMS, so this prunes the same
            // store that sync compares against.
            deleteCount = resolver.delete(MmsAllUris.CONTENT_URI, 
                    "_id NOT IN " + idBuilder.toString(), null);
        }
        return deleteCount;
    }


    /**
     * Deletes from the platform MMS provider with the caller's selection and no arguments; the
     * local pdu copy is not touched here.
     */
    public final int deleteMmsBySelection(String selection) {
        int rows = resolver.delete(MmsUris.CONTENT_URI, selection, null);
        return rows;
    }
    
    /**
     * id is the local sms row _id, and only rows with emessage_type 0 are considered. Their sms_id
     * names the provider row, which is deleted. Returns the provider delete count: 0 when the
     * local row is absent, and also 0 after a caught exception.
     */
    public final int deleteSmsById(long id) {
        
        int rows = 0;
        
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            
            cursor = db.query("sms", 
                    new String[] {"sms_id"}, 
                    "_id = " + id + " AND emessage_type = 0",
                    null, null, null, null);
            
            // An unknown or non-copied id returns 0 at once; the finally block still closes the
            // cursor.
            if (cursor.getCount() == 0) {
                return 0;
            }
            
            if (cursor.moveToFirst()) {
                int smsId = cursor.getInt(cursor.getColumnIndex("sms_id"));
                // Only the provider row is deleted here. The local row is left as it is until a
                // later syncMessages pass can prune rows whose sms_id is gone.
                rows = resolver.delete(SmsUris.CONTENT_URI, "_id = "+smsId, null);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
        return rows;
    }
    
    /**
     * Passes one selection unchanged to both the SMS and the MMS provider and returns the combined
     * delete count.
     */
    public final int deleteMessages(String selection) {
        int rows = 0;
        rows += resolver.delete(SmsUris.CONTENT_URI, selection, null);
        rows += deleteMmsBySelection(selection);
        return rows;
    }
    
    // Delete all SMS and MMS of a thread
    public final int deleteThread(long id) {
        // id is a local thread id. The matching local rows give the provider ids, which drive the
        // deletions in the platform providers. A null from either lookup skips that half, and the
        // result is the sum of both provider delete counts.
        int rows = 0;
        
        StringBuilder builder;
        
        // Query SMS
        builder = new StringBuilder();
        // The SMS lookup is limited to copied rows (emessage_type 0) and collects sms_id, which is
        // the provider _id.
        builder.append("thread_id = ").append(id).append(" AND emessage_type = 0");
        String smsIds = querySmsIds(builder.toString());
        if (smsIds != null) {
            // smsIds already carries its parentheses, so the selection reads like " _id  IN (3,5
            // )".
            rows += resolver.delete(SmsUris.CONTENT_URI, 
                    new StringBuilder().append(" _id  IN ").append(smsIds).toString(), null);
        }

        // Query MMS
        builder = new StringBuilder();
        // The MMS lookup filters on thread only; pdu _id values equal the provider _id because
        // insertMms copies them.
        builder.append("thread_id = ").append(id);
        String pduIds = queryPduIds(builder.toString());
        if (pduIds != null) {
            rows += resolver.delete(MmsUris.CONTENT_URI, 
                    new StringBuilder().append(" _id  IN ").append(pduIds).toString(), null);
        }
        
        return rows;
    }

    /**
     * Starts MmsSmsSyncService through an explicit Intent built from the stored context.
     */
    public final void startSyncService() {
        Intent intent = new  Intent(context, MmsSmsSyncService.class);
        context.startService(intent);
    }
    
    /**
     * Replaces the processor used by later insertSms calls. Passing null turns off body
     * processing, snippet titles and emoji flags for new inserts.
     */
    public final void setTextProcessor(ProviderSettingsSource textProcessor) {
        this.textProcessor = textProcessor;
    }
    
}
