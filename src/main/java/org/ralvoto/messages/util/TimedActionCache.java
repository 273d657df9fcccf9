/*
 * Stores timed actions as rows in a content provider and sends each one as an app-local broadcast
 * when its end time passes. On construction, the lazily built singleton reloads all stored rows,
 * skips repeated key indexes and schedules each remaining row on one shared Timer. addEntry
 * replaces every row with the same key index, then inserts and schedules the new entry. When a
 * task fires, ExpiryTask broadcasts the entry, deletes its row and drops it from scheduledTasks.
 * Entries that are already due are broadcast and deleted at once.
 */
package org.ralvoto.messages.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import org.ralvoto.messages.provider.RalvotoTimerUris;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

public final class TimedActionCache {

	private static TimedActionCache instance = null;

	/**
	 * Maps a Long row id to its pending ExpiryTask. removeEntry cancels and removes the task, and
	 * a running task removes itself.
	 */
	Map scheduledTasks = null;

	/**
	 * One background thread runs every expiry, so tasks fire one after another.
	 */
	private Timer timer = new Timer();

	private Context context = null;

	private TimedActionCache(Context context) {
		this.context = context;

		scheduledTasks = new HashMap();

		// seenKeys filters duplicates only during this initial load; addEntry and removeEntry
		// never update it.
		seenKeys = new HashSet();

		Cursor cursor = null;
		try {
			cursor = this.context.getContentResolver().query(
					RalvotoTimerUris.CONTENT_URI, null, null, null, null);
			// With a null cursor the cache starts empty and nothing is scheduled.
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				ActionEntry entry = new ActionEntry();
				entry.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
				entry.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
				entry.setAction(cursor.getString(cursor.getColumnIndex("action")));
				entry.setAppend(cursor.getString(cursor.getColumnIndex("append")));
				entry.setType(cursor.getInt(cursor.getColumnIndex("type")));

				// When several stored rows share a key index, only the first in cursor order is
				// scheduled; the later rows stay in storage and never fire.
				if (seenKeys.contains(entry.getKeyIndex())) {
					continue;
				}
				seenKeys.add(entry.getKeyIndex());
				schedule(entry);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	private static synchronized void ensureInstance(Context context) {
		if (instance == null) {
			TimedActionCache tac = new TimedActionCache(context);
			instance = tac;
		}
	}

	/**
	 * Checks without locking first, then ensureInstance checks again under the class lock, so at
	 * most one cache is built, holding the first caller's Context.
	 */
	public static TimedActionCache getInstance(
			Context context) {

		if (instance == null) {
			ensureInstance(context);
		}
		return instance;
	}

	public final synchronized boolean addEntry(
			ActionEntry entry) {
		// act as an insert-or-replace
		removeEntry(entry);

		// insertRow parses the new id from the returned URI's last path segment; only a positive
		// id is treated as stored and scheduled.
		long insertId = insertRow(entry);
		if (insertId > 0) {
			entry.setId(insertId);
			schedule(entry);
			return true;
		}
		return false;

	}

	public final synchronized void removeEntry(
			ActionEntry entry) {
		if (entry == null) {
			return;
		}

		Cursor cursor = null;
		try {
			// Finds every stored row with this entry's key index, cancels each pending task and
			// deletes the row. Any exception is printed and stops the loop, so the remaining
			// matching rows are left in place.
			cursor = this.context.getContentResolver().query(
					RalvotoTimerUris.CONTENT_URI, 
					new String[] { BaseColumns._ID }, "key_index = ?", 
					new String[] { entry.getKeyIndex() },
					null);
			if (cursor == null) {
				return;
			}
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID));
				if (scheduledTasks.containsKey(Long.valueOf(id))) {
					ExpiryTask task = (ExpiryTask) scheduledTasks.get(Long.valueOf(id));
					if (task != null) {
						task.cancel();
					}
					scheduledTasks.remove(Long.valueOf(id));
				}
				deleteRow(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public final synchronized List<ActionEntry> queryByAction(
			String action) {

		// A null action returns null, while a null cursor returns an empty list.
		if(action == null){
			return null;
		}
		
		final List<ActionEntry> list = new ArrayList<ActionEntry>();

		Cursor cursor = null;
		try {
			cursor = this.context.getContentResolver().query(
					RalvotoTimerUris.CONTENT_URI, 
					null, "action = ?", 
					new String[] { action },
					null);
			if (cursor == null) {
				return list;
			}
			// Entries are rebuilt from storage, so duplicate rows skipped at load are included
			// too.
			while (cursor.moveToNext()) {
				ActionEntry entry = new ActionEntry();
				entry.setId(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
				entry.setEndTime(cursor.getLong(cursor.getColumnIndex("endTime")));
				entry.setAction(cursor.getString(cursor.getColumnIndex("action")));
				entry.setAppend(cursor.getString(cursor.getColumnIndex("append")));
				entry.setType(cursor.getInt(cursor.getColumnIndex("type")));

				list.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	private Set seenKeys = null;

	/**
	 * Callers are the constructor and addEntry, which holds the instance lock. Example: an endTime
	 * 5000 ms after now gives delayTime 5000 and a task keyed by the row id; an endTime equal to
	 * now gives 0 and takes the immediate branch.
	 */
	private void schedule(ActionEntry entry) {

		// Determine how long until this object expires.
		long delayTime = entry.getEndTime() - System.currentTimeMillis();
		// If it should have been expired by now, get rid of it.
		if (delayTime > 0) {
			ExpiryTask task = new ExpiryTask(this, entry);
			scheduledTasks.put(Long.valueOf(entry.getId()), task);
			timer.schedule(task, delayTime);
		} else {
			// Entries due at or before now never enter scheduledTasks.
			broadcastEntry(entry);
			deleteRow(entry.getId());
		}
	}

	private synchronized long insertRow(ActionEntry entry) {

		ContentValues values = new ContentValues();
		values.put("endTime", Long.valueOf(entry.getEndTime()));
		values.put("action", entry.getAction());
		values.put("append", entry.getAppend());
		values.put("type", Integer.valueOf(entry.getType()));
		values.put("key_index", entry.getKeyIndex());
		
		Uri url = 
        		context.getContentResolver().insert(RalvotoTimerUris.CONTENT_URI, values);

		// A non-numeric segment throws NumberFormatException from Long.valueOf.
		return Long.valueOf(url.getLastPathSegment());
	}

	synchronized void deleteRow(long id) {

		// Ids of 0 or below, such as the default id of a never-stored entry, delete nothing.
		if (id > 0) {
			
			// Targets a single row by appending its id, so id 7 addresses CONTENT_URI/7.
			Uri delUri = 
	        		Uri.withAppendedPath(RalvotoTimerUris.CONTENT_URI, String.valueOf(id));
			
			context.getContentResolver().delete(delUri, null,
					null);

		}
	}

	final void broadcastEntry(ActionEntry entry) {

		Intent intent = new Intent();
		// Delivery is limited to receivers in this app's own package, which tell entries apart by
		// the append, type and action extras.
		intent.setPackage(context.getPackageName());
		intent.setAction("timer_broadcast_receiver_action");
		intent.putExtra("append", entry.getAppend());
		intent.putExtra("type", entry.getType());
		intent.putExtra("action", entry.getAction());
		context.sendBroadcast(intent);

	}

}
