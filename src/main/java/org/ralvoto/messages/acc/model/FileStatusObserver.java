/*
 * Reacts to changes in the expanded-message content provider by re-reading the file status and
 * download percent of every record in FileStatusTracker's shared map. It reports each changed
 * status to the matching tracker's listener and drops records whose status is no longer 1, 2, 4 or
 * 6. Once nothing is left to watch, it unregisters the shared observer and clears
 * FileStatusTracker.statusObserver. It shares that static map and field with
 * FileStatusTracker.bind and release.
 */
package org.ralvoto.messages.acc.model;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import java.util.Iterator;
import java.util.Set;

import org.ralvoto.messages.provider.ExpandedMessageUris;

final class FileStatusObserver extends ContentObserver {
	final FileStatusTracker tracker;
	
    FileStatusObserver(FileStatusTracker tracker, Handler handler) {
        super(handler);
        this.tracker = tracker;
    }

    @Override
    public final void onChange(boolean selfUpdate) {
        super.onChange(selfUpdate);
        
        // query the status of every tracked record: euc_record_id in (...)
        if (FileStatusTracker.trackedRecords.size() == 0) {
            if (FileStatusTracker.statusObserver != null) {
                tracker.context.getContentResolver().unregisterContentObserver(FileStatusTracker.statusObserver);
            }
            FileStatusTracker.statusObserver = null;
        	return;
        }
        
        Set recordIds = FileStatusTracker.trackedRecords.keySet();
        // Builds the id list for the IN clause: ids 5 and 9 give " ( 5 ,9 ," and, after the
        // trailing comma is deleted and " ) " appended, " ( 5 ,9  ) ".
        StringBuilder sb = new StringBuilder();
        sb.append(" ( ");
        Iterator ir = recordIds.iterator();
        while (ir.hasNext()) {
        	sb.append(((Long) ir.next()).longValue() + " ,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(" ) ");
        
        ContentResolver contentResolver = tracker.context.getContentResolver();
        Cursor cursor = null;
        
        try {
            cursor = contentResolver.query(ExpandedMessageUris.CONTENT_URI, new String[] { 
            	"euc_record_id", "file_status", "file_download_percent"
            }, "euc_record_id in " + sb.toString(), null, null);
            if (cursor.getCount() == 0) {
                if (FileStatusTracker.statusObserver != null) {
                    tracker.context.getContentResolver().unregisterContentObserver(FileStatusTracker.statusObserver);
                }
                FileStatusTracker.statusObserver = null;
            	return;
            }
            
            while (cursor.moveToNext()) {
            	long recordId = cursor.getLong(0);
            	int fileStatus = cursor.getInt(1);
            	int downloadPercent = cursor.getInt(2);

            	FileStatusTracker tracker = (FileStatusTracker) FileStatusTracker.trackedRecords.get(recordId);
                if (tracker == null) {
                	FileStatusTracker.trackedRecords.remove(recordId);
                	continue;
                }

                // An unchanged status is skipped, except status 1, which is passed on every time
                // so the listener also sees new download percents.
                if (tracker.fileStatus != 1 
                	&& tracker.fileStatus == fileStatus) {
                    continue;
                }
                
                tracker.fileStatus = fileStatus;
                tracker.downloadPercent = downloadPercent;
                tracker.listener.onStatusChanged(fileStatus, downloadPercent);

                // Any other status counts as finished: the record leaves the map, and when it was
                // the last one the observer is unregistered and the method stops.
                if (!(fileStatus == 1 
                	|| fileStatus == 2 
                	|| fileStatus == 4
                	|| fileStatus == 6)) {
                	FileStatusTracker.trackedRecords.remove(recordId);
                	if (FileStatusTracker.trackedRecords.size() == 0) {
                        if (FileStatusTracker.statusObserver != null) {
                            this.tracker.context.getContentResolver().unregisterContentObserver(FileStatusTracker.statusObserver);
                        }
                        FileStatusTracker.statusObserver = null;
                    	return;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
