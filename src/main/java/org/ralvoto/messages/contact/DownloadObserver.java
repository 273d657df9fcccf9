/*
 * Watches the expanded-message provider and passes download status changes on to the trackers
 * waiting in DownloadTracker.pending. On each change it reads the status and percent of every
 * pending sms id in one query, calls a tracker's listener when its state has changed, and drops
 * trackers whose status leaves the active set 1, 2, 4, 6 and 7. It shares the static pending map
 * and observer field with DownloadTracker, and it unregisters itself and clears that field once
 * nothing is pending, so a later load can register a new observer.
 */
package org.ralvoto.messages.contact;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import java.util.Iterator;
import java.util.Set;

import org.ralvoto.messages.provider.ExpandedMessageUris;

final class DownloadObserver extends ContentObserver {
    final DownloadTracker tracker;

    DownloadObserver(DownloadTracker tracker, Handler handler) {
        super(handler);
        this.tracker = tracker;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (DownloadTracker.pending.size() != 0) {
            Set ids = DownloadTracker.pending.keySet();
            // Builds the IN list by hand from the map keys: for ids 12 and 34 it reads " ( 12 ,34
            // ," and, once the last comma is removed and the parenthesis added, " ( 12 ,34  ) ".
            StringBuilder selection = new StringBuilder();
            selection.append(" ( ");
            Iterator iterator = ids.iterator();

            long smsId;
            while (iterator.hasNext()) {
                smsId = (Long) iterator.next();
                selection.append(smsId + " ,");
            }

            // drop the trailing comma
            selection.deleteCharAt(selection.length() - 1);
            selection.append(" ) ");
            ContentResolver resolver = this.tracker.context.getContentResolver();
            Cursor cursor = null;

            try {
                cursor = resolver.query(ExpandedMessageUris.CONTENT_URI, new String[]{"sms_id", "file_status", "file_download_percent"}, "sms_id in " + selection.toString(), null, null);
                // No matching rows means every pending message has gone from the provider, so all
                // trackers are dropped and the observer is removed instead of staying registered.
                if (cursor.getCount() == 0) {
                    if (DownloadTracker.observer != null) {
                        this.tracker.context.getContentResolver().unregisterContentObserver(DownloadTracker.observer);
                    }

                    DownloadTracker.pending.clear();
                    DownloadTracker.observer = null;
                    return;
                }

                while (cursor.moveToNext()) {
                    smsId = cursor.getLong(0);
                    int status = cursor.getInt(1);
                    int percent = cursor.getInt(2);
                    DownloadTracker entry = (DownloadTracker) DownloadTracker.pending.get(smsId);
                    if (entry == null) {
                        DownloadTracker.pending.remove(smsId);
                    } else {
                        // While the stored status is 1 or 7, every change is passed on, so percent
                        // updates reach the listener; with any other stored status, an unchanged
                        // status is skipped even if the percent has moved.
                        if (entry.fileStatus != 1 && entry.fileStatus != 7 && entry.fileStatus == status) {
                            continue;
                        }

                        // The tracker's fields are updated before the callback, so a listener that
                        // reads the tracker sees the new values.
                        entry.fileStatus = status;
                        entry.downloadPercent = percent;
                        entry.listener.onStatusChanged(status, percent);
                        // A status outside 1, 2, 4, 6 and 7 ends tracking of that message; when it
                        // was the last one, the observer unregisters at once and returns without
                        // reading further rows.
                        if (status != 1 && status != 2 && status != 4 && status != 6 && status != 7) {
                            DownloadTracker.pending.remove(smsId);
                            if (DownloadTracker.pending.size() == 0) {
                                if (DownloadTracker.observer != null) {
                                    this.tracker.context.getContentResolver().unregisterContentObserver(DownloadTracker.observer);
                                }

                                DownloadTracker.observer = null;
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

        } else {
            // Reached when a change arrives while nothing is pending; the observer removes itself
            // so it does not stay registered.
            if (DownloadTracker.observer != null) {
                this.tracker.context.getContentResolver().unregisterContentObserver(DownloadTracker.observer);
            }

            DownloadTracker.observer = null;
        }
    }
}
