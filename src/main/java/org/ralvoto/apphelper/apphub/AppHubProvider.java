package org.ralvoto.apphelper.apphub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Provider of the app hub list, content://org.ralvoto.apphelper/apphub (one row per app,
 * columns as created by AppHubDatabase), and content://org.ralvoto.apphelper/apphub/ID for one
 * row. Every change notifies AppHubDatabase.CONTENT_URI, which the app hub lists observe.
 */
public final class AppHubProvider extends ContentProvider {

	private static final String TABLE = "apphub";
	private static final int APPS = 1;
	private static final int APP_ID = 2;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		MATCHER.addURI("org.ralvoto.apphelper", "apphub", APPS);
		MATCHER.addURI("org.ralvoto.apphelper", "apphub/#", APP_ID);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	private SQLiteDatabase db() {
		return AppHubDatabase.getInstance(getContext()).getWritableDatabase();
	}

	/**
	 * Adds the row id of an apphub/ID uri to the selection.
	 */
	private static String where(Uri uri, String selection) {
		switch (MATCHER.match(uri)) {
		case APPS:
			return selection;
		case APP_ID:
			String byId = "_id = " + ContentUris.parseId(uri);
			return selection == null || selection.length() == 0 ? byId : byId + " AND (" + selection + ")";
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = db().query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), AppHubDatabase.CONTENT_URI);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case APPS:
			return "vnd.android.cursor.dir/vnd.ralvoto.apphub";
		case APP_ID:
			return "vnd.android.cursor.item/vnd.ralvoto.apphub";
		default:
			return null;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != APPS) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		long id = db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (id < 0) {
			return null;
		}
		notifyChanged();
		return ContentUris.withAppendedId(AppHubDatabase.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db().delete(TABLE, where(uri, selection), selectionArgs);
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = db().update(TABLE, values, where(uri, selection), selectionArgs);
		if (count > 0) {
			notifyChanged();
		}
		return count;
	}

	private void notifyChanged() {
		getContext().getContentResolver().notifyChange(AppHubDatabase.CONTENT_URI, null);
	}
}
