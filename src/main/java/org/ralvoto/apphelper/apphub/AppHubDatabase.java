/*
 * Keeps the app hub's apps and their download state in a single SQLite table, reached through one
 * process-wide instance. Readers get every row and column through queryAll. The download callbacks
 * and item views change a row's status, progress or byte count, matched by save_name or pack_name.
 * Writes are serialized on the instance and announce nothing, so callers follow them with
 * notifyChanged to wake observers of CONTENT_URI.
 */
package org.ralvoto.apphelper.apphub;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public final class AppHubDatabase extends SQLiteOpenHelper {
	/**
	 * Observers registered on this URI are woken by notifyChanged after rows change.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://org.ralvoto.apphelper/apphub");
	
	/**
	 * current instance
	 */
	private static AppHubDatabase instance = null;
	/**
	 * context pointed to application's context, in order to avoid memory leak
	 */
	private Context context = null;
	
	/**
	 * pass in the application's context
	 * @param context context
	 */
	private AppHubDatabase(Context context) {
		// Raising the version number from 2 runs onUpgrade, which throws away every stored row.
		super(context, "app.db", null, 2);
		this.context = context;
	}
	
	/**
	 * get instance
	 * @param context context
	 * @return instance
	 */
	public synchronized static AppHubDatabase getInstance(Context context) {
		// Only the first caller's context is used, and only its application context is kept, so
		// later callers get the same instance whatever context they pass.
		if (instance == null) {
			instance = new AppHubDatabase(context.getApplicationContext());
		}
		
		return instance;
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTable(db);
	}
	
	private static void createTable(SQLiteDatabase db)
	{
		// The adapter reads columns by position, so reordering them breaks it. pack_name is
		// unique, so two rows can never share a package.
		db.execSQL("CREATE TABLE apphub (_id INTEGER PRIMARY KEY,app_update_type text,pack_name text unique,name text,short_desc text," +
				"author text,icon_url text,eai_info text,ver_name text,valid_period text,apk_url text,ver_change text" +
				",updated_rate text,status integer,process integer,update_time long, save_name  text,total_bytes  long)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading keeps no data: the table is dropped and rebuilt empty.
		db.execSQL("DROP TABLE IF EXISTS apphub");
		createTable(db);
	}
	
	/**
	 * select all data
	 * @return data cursor
	 */
	public final Cursor queryAll() {
		// A null projection returns every column in table order; the caller owns the cursor and
		// must close it.
		Cursor c = getWritableDatabase().query("apphub", null, null, null, null, null, null);
		return c;
	}
	
	
	/**
	 * notify data changes
	 */
	public final void notifyChanged() {
		// The update and delete methods never call this themselves, so a caller that skips it
		// leaves observers showing stale rows.
		context.getContentResolver().notifyChange(CONTENT_URI, null);
	}
	/**
	 * called by downloadHandler when sth changed
	 * @param saveName save name
	 * @param status status value
	 */
	public final void updateStatusBySaveName(final String saveName, final int status) {
		// Locking on the instance serializes this with the other writers; a null saveName is
		// ignored, and a name that matches no row changes nothing.
		synchronized (this) {
			if (saveName != null) {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("status", status);
				
				// Every row sharing this save_name is updated, not just the first one.
				db.update("apphub", values, "save_name = ?", new String[] { saveName });
			}
		}
	}
	
	/**
	 * set status 10 for the given package
	 * @param packageName package name
	 */
	public final void markInstalled(final String packageName){
		synchronized (this) {
			if (packageName != null) {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				// Status 10 is written for every row with this package name.
				values.put("status", 10);
	
				db.update("apphub", values, "pack_name = ?", new String[] { packageName });
			}
		}
	}
	
	/**
	 * called by downloadHandler when sth changed
	 * @param saveName save name
	 * @param totalBytes totalBytes of downloading file
	 */
	public final void markDownloadStarted(final String saveName, final int totalBytes){
		synchronized (this) {
			if (saveName != null) {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("status", 1);
				// Status 1 is recorded together with the file size the handler reported for the
				// started download.
				values.put("total_bytes", totalBytes);
	
				db.update("apphub", values, "save_name = ?", new String[] { saveName });
			}
		}
	}
	
	/**
	 * called by downloadHandler when sth changed : update the progress percent
	 * @param saveName save name
	 * @param process process percent
	 */
	public final void updateProgress(final String saveName, final int process){
		synchronized (this) {
			if (saveName != null) {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				// Status 4 goes with each progress value, so a row that is receiving progress
				// always reads as status 4.
				values.put("status", 4);
				values.put("process", process);
	
				db.update("apphub", values, "save_name = ?", new String[] { saveName });
			}
		}
	}
	
	/**
	 * called by downloadHandler when sth changed
	 * @param saveName save name
	 * @param process process percent
	 * @param totalBytes totalBytes of downloading file
	 */
	public final void markDownloadPaused(final String saveName, final int process, final int totalBytes){
		synchronized (this) {
			if (saveName != null) {
				SQLiteDatabase db = getWritableDatabase();
				ContentValues values = new ContentValues();
				// Status 2 is stored along with the last progress and byte count, so a paused row
				// keeps how far it got.
				values.put("status", 2);
				values.put("process", process);
				values.put("total_bytes", totalBytes);
	
				db.update("apphub", values, "save_name = ?", new String[] { saveName });
			}
		}
	}
	
	/**
	 * delete table records by package name
	 * @param packageName package name
	 */
	public final void deleteByPackage(final String packageName)
	{
		synchronized (this) {
			if (packageName != null) {
				SQLiteDatabase db = getWritableDatabase();
				// Removes the package's row; a name with no row deletes nothing.
				db.delete("apphub", "pack_name = ?", new String[] { packageName });
			}
		}
	}
}
