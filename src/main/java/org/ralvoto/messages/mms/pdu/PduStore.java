package org.ralvoto.messages.mms.pdu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.ralvoto.messages.mms.PduParseException;
import org.ralvoto.messages.pdu.model.MultimediaPdu;
import org.ralvoto.messages.pdu.model.Pdu;

/**
 * Reads messages with their parts and stores parts of drafts. Parts of a message are looked for
 * in the local store first (drafts) and then in the phone's MMS store.
 */
public class PduStore {
    private static final String LOCAL_MMS = "content://org.ralvoto.messages.provider.mms";
    private static final String[] PART_COLUMNS = { "_id", "ct", "name", "fn", "cl", "text" };

    private static PduStore sInstance;

    private final Context context;

    private PduStore(Context context) {
        this.context = context;
    }

    public static synchronized PduStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PduStore(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    /** Header bytes of a string (ISO-8859-1, as PDUs carry them). */
    public static byte[] getBytes(String data) {
        try {
            return data.getBytes("iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }

    /**
     * The message of a local (org.ralvoto.messages.provider.mms/#) or phone (content://mms/#)
     * URI with its parts.
     */
    public Pdu load(Uri uri) throws PduParseException {
        long id;
        try {
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (Exception e) {
            throw new PduParseException("Not a message uri: " + uri, e);
        }
        int messageType = 128;
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "m_type" }, null, null, null);
        if (cursor != null) {
            try {
                if (!cursor.moveToFirst()) {
                    throw new PduParseException("No message at " + uri);
                }
                messageType = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        PduBodyContents body = loadParts(Uri.parse(LOCAL_MMS + "/" + id + "/part"), false);
        if (body.getPartsNum() == 0) {
            body = loadParts(Uri.parse("content://mms/" + id + "/part"), true);
        }
        return new MultimediaPdu(messageType, body);
    }

    private PduBodyContents loadParts(Uri partsUri, boolean phoneStore) {
        PduBodyContents body = new PduBodyContents();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(partsUri, PART_COLUMNS, null, null, "seq");
            while (cursor != null && cursor.moveToNext()) {
                PduPart part = new PduPart();
                long partId = cursor.getLong(0);
                String ct = cursor.getString(1);
                if (ct != null) {
                    part.setContentType(getBytes(ct));
                }
                if (cursor.getString(2) != null) {
                    part.setName(getBytes(cursor.getString(2)));
                }
                if (cursor.getString(3) != null) {
                    part.setFilename(getBytes(cursor.getString(3)));
                }
                if (cursor.getString(4) != null) {
                    part.setContentLocation(getBytes(cursor.getString(4)));
                }
                String text = cursor.getString(5);
                if (text != null) {
                    part.setData(text.getBytes("UTF-8"));
                }
                part.setDataUri(phoneStore ? Uri.parse("content://mms/part/" + partId)
                        : Uri.parse(LOCAL_MMS + "/part/" + partId));
                body.addPart(part);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return body;
    }

    /**
     * Copies the part's data into the app's files and records it as a part of the draft message
     * msgId; returns the URI the stored part is read from.
     */
    public Uri persistPart(PduPart part, long msgId) throws PduParseException {
        File dir = new File(context.getFilesDir(), "parts");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new PduParseException("Cannot create " + dir);
        }
        File file = new File(dir, "part_" + msgId + "_" + System.currentTimeMillis());
        InputStream in = null;
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (part.getData() != null) {
                out.write(part.getData());
            } else if (part.getDataUri() != null) {
                in = context.getContentResolver().openInputStream(part.getDataUri());
                if (in == null) {
                    throw new PduParseException("Cannot read " + part.getDataUri());
                }
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } else {
                throw new PduParseException("Part without data");
            }
        } catch (IOException e) {
            throw new PduParseException("Cannot store part", e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ContentValues values = new ContentValues();
        if (part.getContentType() != null) {
            values.put("ct", new String(part.getContentType()));
        }
        if (part.getName() != null) {
            values.put("name", new String(part.getName()));
        }
        if (part.getFilename() != null) {
            values.put("fn", new String(part.getFilename()));
        }
        if (part.getContentLocation() != null) {
            values.put("cl", new String(part.getContentLocation()));
        }
        values.put("_data", file.getAbsolutePath());
        Uri uri = context.getContentResolver().insert(Uri.parse(LOCAL_MMS + "/" + msgId + "/part"), values);
        if (uri == null) {
            file.delete();
            throw new PduParseException("Cannot record part of message " + msgId);
        }
        return uri;
    }
}
