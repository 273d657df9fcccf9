package org.ralvoto.messages.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own message store: the mirrored SMS and MMS of the phone plus the e-messages, their
 * threads and files, and the chat (community) tables of EucProvider.
 */
final class MmsSmsDatabaseHelper extends SQLiteOpenHelper {

    MmsSmsDatabaseHelper(Context context) {
        super(context, "ralvoto_mmssms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, sms_id INTEGER,"
                + " thread_id INTEGER, address TEXT, person TEXT, date INTEGER, protocol INTEGER,"
                + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER,"
                + " reply_path_present TEXT, subject TEXT, body TEXT, service_center TEXT,"
                + " locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                + " emessage_type INTEGER DEFAULT 0, emessage_status INTEGER DEFAULT 0,"
                + " emessage_id TEXT, emessage_address TEXT, emessage_date INTEGER,"
                + " emessage_online INTEGER DEFAULT 0, secret_type INTEGER DEFAULT 0,"
                + " privacy INTEGER DEFAULT 0, has_emoji INTEGER DEFAULT 0, sms_snippet TEXT,"
                + " contacts_id INTEGER, user_status INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY, thread_id INTEGER, date INTEGER,"
                + " msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT, sub_cs INTEGER,"
                + " ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
                + " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER,"
                + " st INTEGER, tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER,"
                + " read_status INTEGER, ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER,"
                + " locked INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE addr (_id INTEGER PRIMARY KEY, msg_id INTEGER, contact_id INTEGER,"
                + " address TEXT, type INTEGER, charset INTEGER)");
        db.execSQL("CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER,"
                + " seq INTEGER DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT,"
                + " cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT, _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, index_text TEXT, source_id INTEGER,"
                + " table_to_use INTEGER)");
        db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " address TEXT)");
        db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
                + " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, type INTEGER DEFAULT 0,"
                + " error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0,"
                + " ralvoto_type INTEGER DEFAULT 0, has_emoji INTEGER DEFAULT 0,"
                + " secret INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0, unread INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE emessage_expanded (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sms_id INTEGER, euc_record_id INTEGER, bind_type INTEGER DEFAULT 0, ct TEXT,"
                + " fp TEXT, size INTEGER, file_name TEXT, file_digest TEXT, file_status INTEGER DEFAULT 0,"
                + " access_url TEXT, access_passwd TEXT, file_download_pos INTEGER DEFAULT 0,"
                + " file_download_percent INTEGER DEFAULT 0, file_begin_date INTEGER,"
                + " file_finish_date INTEGER, user_status INTEGER DEFAULT 0, voice_time INTEGER,"
                + " voice_play INTEGER DEFAULT 0, data BLOB, contacts_id INTEGER, result TEXT)");
        // Column order is read by index (AccContract.PROJECTION, MessageStore.getAllAutoJoinRooms).
        db.execSQL("CREATE TABLE chat_room (_id INTEGER PRIMARY KEY AUTOINCREMENT, euc_id TEXT,"
                + " name TEXT, icon TEXT, subject TEXT, desc TEXT, notice TEXT, creator TEXT,"
                + " occupant_count INTEGER DEFAULT 0, visit INTEGER DEFAULT 0, sort INTEGER DEFAULT 0,"
                + " unread INTEGER DEFAULT 0, auto_join INTEGER DEFAULT 0, subscribe INTEGER DEFAULT 0,"
                + " display INTEGER DEFAULT 0, disable INTEGER DEFAULT 0, type INTEGER DEFAULT 0,"
                + " show_conversation INTEGER DEFAULT 0, visit_count INTEGER DEFAULT 0,"
                + " publish_contacts INTEGER DEFAULT 0, send_notice INTEGER DEFAULT 0,"
                + " access_passwd TEXT, update_date INTEGER, auto_translate INTEGER DEFAULT 0,"
                + " trans_info TEXT, score INTEGER DEFAULT 0)");
        // Column order follows MessageRecord (ChatRecordUris.PROJECTION, RoomMessages).
        db.execSQL("CREATE TABLE chat_record (_id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER,"
                + " contact_id INTEGER, content TEXT, content_type INTEGER DEFAULT 0,"
                + " message_type INTEGER DEFAULT 0, send_date INTEGER, eid TEXT,"
                + " has_emoji INTEGER DEFAULT 0, trans_info TEXT, occupant_id INTEGER,"
                + " type INTEGER DEFAULT 0, read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 0, subject TEXT, score INTEGER DEFAULT 0, update_date INTEGER)");
        // Column order is read by index (MessageStore.isOccupantDisabled reads disable at 9).
        db.execSQL("CREATE TABLE chat_occupant (_id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER,"
                + " occupant_id TEXT, occupant_name TEXT, icon TEXT, me INTEGER DEFAULT 0,"
                + " age INTEGER DEFAULT 0, mood TEXT, characteristics TEXT, disable INTEGER DEFAULT 0,"
                + " occupant32 TEXT, role INTEGER DEFAULT 0, update_date INTEGER, charm INTEGER DEFAULT 0,"
                + " gift_id INTEGER DEFAULT 0, score INTEGER DEFAULT 0)");
        // Column order follows ContactEntry as MessageStore.insertThreadMessage writes it
        // (ChatPrivateUris.PROJECTION, ThreadMessages).
        db.execSQL("CREATE TABLE chat_private (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " subject TEXT, body TEXT, content_type INTEGER DEFAULT 0, message_type INTEGER DEFAULT 0,"
                + " seen INTEGER DEFAULT 0, date INTEGER, has_emoji INTEGER DEFAULT 0, eid TEXT,"
                + " trans_info TEXT, type INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE chat_thread (_id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER,"
                + " contact_id INTEGER, date INTEGER, message_count INTEGER DEFAULT 0,"
                + " display INTEGER DEFAULT 0, unread INTEGER DEFAULT 0, occupant_id TEXT,"
                + " read INTEGER DEFAULT 1, snippet TEXT, has_emoji INTEGER DEFAULT 0)");
        // The two built-in rooms keep ids 1 and 2 (EucProvider's init never deletes them), the
        // global communities that the Communities tab joins with these ids.
        db.execSQL("INSERT INTO chat_room (_id, euc_id, name, type, sort) VALUES (?, ?, ?, ?, ?)",
                new Object[] { 1, "en-sys-z-999-00-00000000@chatroom.xmpp.example", "", 1, 1 });
        db.execSQL("INSERT INTO chat_room (_id, euc_id, name, type, sort) VALUES (?, ?, ?, ?, ?)",
                new Object[] { 2, "zh-sys-z-999-00-00000000@chatroom.xmpp.example", "", 1, 2 });
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String[] tables = { "sms", "pdu", "addr", "part", "words", "canonical_addresses", "threads",
                "emessage_expanded", "chat_room", "chat_record", "chat_occupant", "chat_private",
                "chat_thread" };
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
