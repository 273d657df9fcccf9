package org.ralvoto.messages.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import org.ralvoto.messages.provider.MmsAllUris;

/**
 * Sender address of an MMS message, read from its "addr" rows.
 */
public final class AddressUtils {

	/** Address type of the sender (PDU header From). */
	private static final int TYPE_FROM = 137;
	/** MIBenum of UTF-8. */
	private static final int CHARSET_UTF8 = 106;

	private AddressUtils() {
	}

	/** The sender of the message at uri, or "" when it has none. */
	public static String getFrom(Context context, Uri uri) {
		Uri addrUri = MmsAllUris.CONTENT_URI.buildUpon()
				.appendPath(uri.getLastPathSegment()).appendPath("addr").build();
		Cursor cursor = context.getContentResolver().query(addrUri,
				new String[] { "address", "charset" }, "type = ?",
				new String[] { String.valueOf(TYPE_FROM) }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String from = cursor.getString(0);
					if (!TextUtils.isEmpty(from)) {
						return decode(from, cursor.getInt(1));
					}
				}
			} finally {
				cursor.close();
			}
		}
		return "";
	}

	/** Addresses are stored byte for byte (ISO-8859-1); UTF-8 ones are decoded again. */
	private static String decode(String stored, int charset) {
		if (charset != CHARSET_UTF8) {
			return stored;
		}
		try {
			return new String(stored.getBytes("ISO-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return stored;
		}
	}
}
