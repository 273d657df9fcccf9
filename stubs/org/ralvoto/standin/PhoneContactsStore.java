// Stand-in for the phone's contacts store (authority "com.android.contacts", ContactsContract),
// which Robolectric lacks: a small SQLite store with the URIs and columns the app queries
// (contacts, raw contacts, data rows, phones/emails/postals and their filters, phone lookup, photos).
// Each raw contact makes one contact. A device's store, not a rebuild.
// Registered by the start and the tests (src/test/java/org/ralvoto/messages/PhoneStores.java).
package org.ralvoto.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PhoneContactsStore extends ContentProvider {

    static final String AUTHORITY = "com.android.contacts";

    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String POSTAL = "vnd.android.cursor.item/postal-address_v2";
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHOTO = "vnd.android.cursor.item/photo";

    private static final int CONTACTS = 1;
    private static final int CONTACT_ID = 2;
    private static final int CONTACT_PHOTO = 3;
    private static final int CONTACT_DATA = 4;
    private static final int CONTACTS_FILTER = 5;
    private static final int RAW_CONTACTS = 10;
    private static final int RAW_CONTACT_ID = 11;
    private static final int DATA = 20;
    private static final int DATA_ID = 21;
    private static final int PHONES = 22;
    private static final int PHONE_ID = 23;
    private static final int PHONES_FILTER = 24;
    private static final int EMAILS = 25;
    private static final int EMAIL_ID = 26;
    private static final int EMAILS_FILTER = 27;
    private static final int POSTALS = 28;
    private static final int PHONE_LOOKUP = 30;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/#/data", CONTACT_DATA);
        MATCHER.addURI(AUTHORITY, "contacts/filter", CONTACTS_FILTER);
        MATCHER.addURI(AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONE_ID);
        MATCHER.addURI(AUTHORITY, "data/phones/filter", PHONES_FILTER);
        MATCHER.addURI(AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/#", EMAIL_ID);
        MATCHER.addURI(AUTHORITY, "data/emails/filter", EMAILS_FILTER);
        MATCHER.addURI(AUTHORITY, "data/emails/filter/*", EMAILS_FILTER);
        MATCHER.addURI(AUTHORITY, "data/postals", POSTALS);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    /** Data rows with their contact's columns, as ContactsContract.Data shows them. */
    private static final String DATA_VIEW = "(SELECT d.*, r.contact_id AS contact_id, c.display_name AS display_name,"
            + " c.display_name AS display_name_alt, c.photo_id AS photo_id, c.lookup AS lookup, c.starred AS starred,"
            + " c.custom_ringtone AS custom_ringtone, c.send_to_voicemail AS send_to_voicemail,"
            + " c.times_contacted AS times_contacted, c.has_phone_number AS has_phone_number,"
            + " c.in_visible_group AS in_visible_group, c.sort_key AS sort_key, c.phonebook_label AS phonebook_label, c.contact_presence AS contact_presence,"
            + " c.contact_status AS contact_status, r.account_name AS account_name, r.account_type AS account_type,"
            + " d.data1 AS number FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
            + " JOIN contacts c ON r.contact_id = c._id WHERE r.deleted = 0)";

    private DbHelper helper;

    private static final class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "phone-contacts.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                    + " photo_id INTEGER, lookup TEXT, has_phone_number INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
                    + " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
                    + " last_time_contacted INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1, sort_key TEXT,"
                    + " phonebook_label TEXT, contact_presence INTEGER, contact_status TEXT)");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
                    + " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
                    + " aggregation_mode INTEGER DEFAULT 0, version INTEGER DEFAULT 1, sourceid TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                    + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                    + " data_version INTEGER DEFAULT 0, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
                    + " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
                    + " data13 TEXT, data14 TEXT, data15 BLOB)");
            db.execSQL("CREATE TABLE phone_lookup (data_id INTEGER, raw_contact_id INTEGER,"
                    + " normalized_number TEXT, min_match TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                return "vnd.android.cursor.dir/contact";
            case CONTACT_ID:
                return "vnd.android.cursor.item/contact";
            case PHONES:
                return "vnd.android.cursor.dir/phone_v2";
            case PHONE_ID:
                return PHONE;
            default:
                return null;
        }
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] args(String[] given, String... more) {
        List list = new ArrayList();
        Collections.addAll(list, more);
        if (given != null) {
            Collections.addAll(list, given);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /** The device's collations are not all here: a LOCALIZED sort becomes a case-blind one. */
    private static String order(String sortOrder) {
        return sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "COLLATE NOCASE");
    }

    /** Digits (and a leading +) of a number, as the phone compares them. */
    static String digits(String number) {
        if (number == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char ch = number.charAt(i);
            if (Character.isDigit(ch)) {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Two numbers are the same when their last digits (up to 7) agree, like the phone's loose match. */
    static boolean sameNumber(String a, String b) {
        String da = digits(a);
        String db = digits(b);
        if (da.length() == 0 || db.length() == 0) {
            return a != null && a.equalsIgnoreCase(b);
        }
        int n = Math.min(7, Math.min(da.length(), db.length()));
        return da.substring(da.length() - n).equals(db.substring(db.length() - n));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String table;
        String where = selection;
        String[] whereArgs = selectionArgs;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                table = "contacts";
                break;
            case CONTACT_ID:
                table = "contacts";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case CONTACTS_FILTER: {
                table = "contacts";
                String filter = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
                where = and("display_name LIKE ? OR _id IN (SELECT contact_id FROM " + DATA_VIEW
                        + " WHERE mimetype IN (?, ?) AND data1 LIKE ?)", selection);
                whereArgs = args(selectionArgs, "%" + filter + "%", PHONE, EMAIL, "%" + filter + "%");
                break;
            }
            case CONTACT_PHOTO:
                table = DATA_VIEW;
                where = and("contact_id = ? AND mimetype = ?", selection);
                whereArgs = args(selectionArgs, uri.getPathSegments().get(1), PHOTO);
                break;
            case CONTACT_DATA:
                table = DATA_VIEW;
                where = and("contact_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getPathSegments().get(1));
                break;
            case RAW_CONTACTS:
                table = "raw_contacts";
                break;
            case RAW_CONTACT_ID:
                table = "raw_contacts";
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case DATA:
                table = DATA_VIEW + " AS Data";
                break;
            case DATA_ID:
            case PHONE_ID:
            case EMAIL_ID:
                table = DATA_VIEW;
                where = and("_id = ?", selection);
                whereArgs = args(selectionArgs, uri.getLastPathSegment());
                break;
            case PHONES:
                table = DATA_VIEW;
                where = and("mimetype = ?", selection);
                whereArgs = args(selectionArgs, PHONE);
                break;
            case EMAILS:
                table = DATA_VIEW;
                where = and("mimetype = ?", selection);
                whereArgs = args(selectionArgs, EMAIL);
                break;
            case POSTALS:
                table = DATA_VIEW;
                where = and("mimetype = ?", selection);
                whereArgs = args(selectionArgs, POSTAL);
                break;
            case PHONES_FILTER:
            case EMAILS_FILTER: {
                table = DATA_VIEW;
                boolean phones = MATCHER.match(uri) == PHONES_FILTER;
                String filter = uri.getPathSegments().size() > 3 ? uri.getLastPathSegment() : "";
                where = and("mimetype = ? AND (display_name LIKE ? OR data1 LIKE ?"
                        + (phones ? " OR REPLACE(REPLACE(REPLACE(data1, ' ', ''), '-', ''), '+', '') LIKE ?" : "")
                        + ")", selection);
                whereArgs = phones
                        ? args(selectionArgs, PHONE, filter + "%", "%" + filter + "%", "%" + digits(filter) + "%")
                        : args(selectionArgs, EMAIL, filter + "%", "%" + filter + "%");
                break;
            }
            case PHONE_LOOKUP: {
                String number = uri.getLastPathSegment();
                List ids = new ArrayList();
                Cursor c = db.rawQuery("SELECT _id, data1 FROM " + DATA_VIEW + " WHERE mimetype = ?",
                        new String[] { PHONE });
                while (c.moveToNext()) {
                    if (sameNumber(number, c.getString(1))) {
                        ids.add(c.getString(0));
                    }
                }
                c.close();
                table = "(SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type, data3 AS label,"
                        + " data4 AS normalized_number, photo_id, lookup, starred, custom_ringtone, send_to_voicemail,"
                        + " times_contacted, has_phone_number, in_visible_group, _id AS data_id FROM " + DATA_VIEW
                        + " WHERE _id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + "))";
                whereArgs = args(selectionArgs, (String[]) ids.toArray(new String[ids.size()]));
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        Cursor cursor = db.query(table, projection, where, whereArgs, null, null, order(sortOrder));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initial) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = initial != null ? new ContentValues(initial) : new ContentValues();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS: {
                long contactId = db.insert("contacts", "display_name", contactColumns(values));
                values.put("contact_id", Long.valueOf(contactId));
                long id = db.insert("raw_contacts", null, values);
                ContentValues lookup = new ContentValues();
                lookup.put("lookup", "0r" + id);
                db.update("contacts", lookup, "_id = ?", new String[] { String.valueOf(contactId) });
                changed();
                return ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "raw_contacts"), id);
            }
            case DATA:
            case PHONES:
            case EMAILS:
            case POSTALS: {
                int match = MATCHER.match(uri);
                if (match == PHONES) {
                    values.put("mimetype", PHONE);
                } else if (match == EMAILS) {
                    values.put("mimetype", EMAIL);
                } else if (match == POSTALS) {
                    values.put("mimetype", POSTAL);
                }
                Long raw = values.getAsLong("raw_contact_id");
                if (raw == null) {
                    throw new IllegalArgumentException("raw_contact_id is required");
                }
                long id = db.insert("data", null, values);
                refreshContact(db, contactOfRaw(db, raw.longValue()));
                changed();
                return ContentUris.withAppendedId(Uri.withAppendedPath(BASE, "data"), id);
            }
            default:
                throw new UnsupportedOperationException("Cannot insert into " + uri);
        }
    }

    /** The columns a contact takes over from its raw contact. */
    private static ContentValues contactColumns(ContentValues raw) {
        ContentValues contact = new ContentValues();
        String[] shared = { "starred", "custom_ringtone", "send_to_voicemail", "times_contacted" };
        for (String column : shared) {
            if (raw.containsKey(column)) {
                contact.put(column, raw.getAsString(column));
            }
        }
        return contact;
    }

    private static long contactOfRaw(SQLiteDatabase db, long rawId) {
        Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?", new String[] { String.valueOf(rawId) });
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static String first(SQLiteDatabase db, String contactId, String mimetype, String column) {
        Cursor c = db.rawQuery("SELECT d." + column + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + " WHERE r.contact_id = ? AND r.deleted = 0 AND d.mimetype = ? ORDER BY d.is_super_primary DESC,"
                + " d.is_primary DESC, d._id", new String[] { contactId, mimetype });
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Display name, sort key, phone flag and photo of a contact from its data rows. */
    private static void refreshContact(SQLiteDatabase db, long contactId) {
        if (contactId < 0) {
            return;
        }
        String id = String.valueOf(contactId);
        String name = first(db, id, NAME, "data1");
        if (TextUtils.isEmpty(name)) {
            String given = first(db, id, NAME, "data2");
            String family = first(db, id, NAME, "data3");
            name = ((given != null ? given : "") + " " + (family != null ? family : "")).trim();
        }
        String phone = first(db, id, PHONE, "data1");
        if (TextUtils.isEmpty(name)) {
            name = phone != null ? phone : first(db, id, EMAIL, "data1");
        }
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("sort_key", name);
        char initial = TextUtils.isEmpty(name) ? '#' : Character.toUpperCase(name.charAt(0));
        values.put("phonebook_label", Character.isLetter(initial) ? String.valueOf(initial) : "#");
        values.put("has_phone_number", Integer.valueOf(phone != null ? 1 : 0));
        String photo = first(db, id, PHOTO, "_id");
        values.put("photo_id", photo != null ? Long.valueOf(photo) : null);
        db.update("contacts", values, "_id = ?", new String[] { id });
        refreshLookup(db);
    }

    /** phone_lookup: each phone row's normalized number and the key of its last digits. */
    private static void refreshLookup(SQLiteDatabase db) {
        db.delete("phone_lookup", null, null);
        Cursor c = db.rawQuery("SELECT _id, raw_contact_id, data1 FROM data WHERE mimetype = ?", new String[] { PHONE });
        while (c.moveToNext()) {
            String number = PhoneNumberUtils.normalizeNumber(c.getString(2));
            ContentValues row = new ContentValues();
            row.put("data_id", Long.valueOf(c.getLong(0)));
            row.put("raw_contact_id", Long.valueOf(c.getLong(1)));
            row.put("normalized_number", number);
            row.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(number));
            db.insert("phone_lookup", null, row);
        }
        c.close();
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(BASE, null);
    }

    private static Set contactsOfData(SQLiteDatabase db, String where, String[] whereArgs) {
        Set ids = new LinkedHashSet();
        Cursor c = db.query(DATA_VIEW, new String[] { "contact_id" }, where, whereArgs, null, null, null);
        while (c.moveToNext()) {
            ids.add(Long.valueOf(c.getLong(0)));
        }
        c.close();
        return ids;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACT_ID: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                if (MATCHER.match(uri) == CONTACT_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                }
                count = db.update("contacts", values, where, whereArgs);
                break;
            }
            case RAW_CONTACTS:
            case RAW_CONTACT_ID: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                if (MATCHER.match(uri) == RAW_CONTACT_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                }
                List contacts = new ArrayList();
                Cursor c = db.query("raw_contacts", new String[] { "contact_id" }, where, whereArgs, null, null, null);
                while (c.moveToNext()) {
                    contacts.add(c.getString(0));
                }
                c.close();
                count = db.update("raw_contacts", values, where, whereArgs);
                ContentValues shared = contactColumns(values);
                if (shared.size() > 0) {
                    for (Object id : contacts) {
                        db.update("contacts", shared, "_id = ?", new String[] { (String) id });
                    }
                }
                break;
            }
            case DATA:
            case DATA_ID:
            case PHONES:
            case EMAILS: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                if (MATCHER.match(uri) == DATA_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                }
                Set contacts = contactsOfData(db, where, whereArgs);
                count = db.update("data", values, "_id IN (SELECT _id FROM " + DATA_VIEW
                        + (where != null ? " WHERE " + where : "") + ")", whereArgs);
                // As on a device, a name row whose parts change gets its display name joined from them.
                if (!values.containsKey("data1") && (values.containsKey("data2") || values.containsKey("data3"))) {
                    db.execSQL("UPDATE data SET data1 = trim(ifnull(data2, '') || ' ' || ifnull(data3, '')) WHERE mimetype = ?"
                            + " AND _id IN (SELECT _id FROM " + DATA_VIEW + (where != null ? " WHERE " + where : "") + ")",
                            args(whereArgs, NAME));
                }
                for (Object c : contacts) {
                    refreshContact(db, ((Long) c).longValue());
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Cannot update " + uri);
        }
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACT_ID: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                if (MATCHER.match(uri) == CONTACT_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                }
                List ids = new ArrayList();
                Cursor c = db.query("contacts", new String[] { "_id" }, where, whereArgs, null, null, null);
                while (c.moveToNext()) {
                    ids.add(c.getString(0));
                }
                c.close();
                for (Object id : ids) {
                    deleteContact(db, (String) id);
                }
                count = ids.size();
                break;
            }
            case RAW_CONTACTS:
            case RAW_CONTACT_ID: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                if (MATCHER.match(uri) == RAW_CONTACT_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                }
                Set contacts = new LinkedHashSet();
                Cursor c = db.query("raw_contacts", new String[] { "contact_id" }, where, whereArgs, null, null, null);
                while (c.moveToNext()) {
                    contacts.add(c.getString(0));
                }
                c.close();
                for (Object id : contacts) {
                    deleteContact(db, (String) id);
                }
                count = contacts.size();
                break;
            }
            case DATA:
            case DATA_ID: {
                String where = selection;
                String[] whereArgs = selectionArgs;
                if (MATCHER.match(uri) == DATA_ID) {
                    where = and("_id = ?", selection);
                    whereArgs = args(selectionArgs, uri.getLastPathSegment());
                }
                Set contacts = contactsOfData(db, where, whereArgs);
                count = db.delete("data", "_id IN (SELECT _id FROM " + DATA_VIEW
                        + (where != null ? " WHERE " + where : "") + ")", whereArgs);
                for (Object c : contacts) {
                    refreshContact(db, ((Long) c).longValue());
                }
                break;
            }
            default:
                throw new UnsupportedOperationException("Cannot delete " + uri);
        }
        if (count > 0) {
            changed();
        }
        return count;
    }

    private static void deleteContact(SQLiteDatabase db, String contactId) {
        String[] id = new String[] { contactId };
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id = ?)", id);
        db.delete("raw_contacts", "contact_id = ?", id);
        db.delete("contacts", "_id = ?", id);
    }
}
