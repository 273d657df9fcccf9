/*
 * Serves as the single content observer for all tracked FileRecords; its callbacks run on the
 * Handler passed in at registration. On each provider change it reads status and percent for every
 * id in FileRecord.activeRecords with one IN query and forwards changes to each record's listener.
 * A record leaves the map once its status is no longer 1, 2, 4 or 6. The observer unregisters
 * itself and clears FileRecord.observer when the map empties or the query matches none of the ids.
 */
package org.ralvoto.messages.acc.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.ContentObserver;
import android.os.Handler;

import java.util.Iterator;
import java.util.Set;

import org.ralvoto.messages.provider.ExpandedMessageUris;

final class FileStatusObserver2 extends ContentObserver
{
  final FileRecord record;

  FileStatusObserver2(FileRecord record, Handler handler)
  {
    super(handler);
    this.record = record;
  }

  // Re-queries every tracked record and pushes status changes to its listener;
  // unregisters itself once no record is still transferring.
  @Override
  public final void onChange(boolean selfChange) {
    super.onChange(selfChange);
    if (FileRecord.activeRecords.size() != 0) {
      Set keySet = FileRecord.activeRecords.keySet();
      StringBuilder inClause = new StringBuilder();
      inClause.append(" ( ");
      Iterator iter = keySet.iterator();
      while (iter.hasNext()) {
        inClause.append(((Long)iter.next()).longValue() + " ,");
      }
      // For ids 5 and 9, the loop builds " ( 5 ,9 ,". Dropping the trailing comma and closing
      // gives " ( 5 ,9  ) ", and since the ids are numbers they need no quoting.
      inClause.deleteCharAt(inClause.length() - 1);
      inClause.append(" ) ");
      ContentResolver resolver = this.record.context.getContentResolver();

      Cursor c = null;
      try
      {
        c = resolver.query(ExpandedMessageUris.CONTENT_URI, new String[] { "euc_record_id", "file_status", "file_download_percent" }, "euc_record_id in " + inClause.toString(), null, null);
        // When no row is found the observer stops, but activeRecords is left as it is.
        if (c.getCount() == 0) {
          if (FileRecord.observer != null) {
            this.record.context.getContentResolver().unregisterContentObserver(FileRecord.observer);
          }
          FileRecord.observer = null;
        }
        else
          while (c.moveToNext()) {
            long recId = c.getLong(0);
            int fileStatus = c.getInt(1);
            int downloadPercent = c.getInt(2);

            FileRecord record = (FileRecord)FileRecord.activeRecords.get(Long.valueOf(recId));
            if (record == null) {
              FileRecord.activeRecords.remove(Long.valueOf(recId));
            }
            else {
	              // Status 1 reports every change, so percent updates reach the listener. Other
	              // statuses are skipped when unchanged, so a percent change alone under status 2
	              // is not reported.
	              if(record.fileStatus !=1 && record.fileStatus == fileStatus){
	            	  continue; 
	              }
              record.fileStatus = fileStatus;
              record.downloadPercent = downloadPercent;
              record.listener.onStatusChanged(fileStatus, downloadPercent);
              // A status outside 1, 2, 4 and 6 ends tracking only after the listener has seen that
              // final status.
              if ((fileStatus != 1) && (fileStatus != 2) && (fileStatus != 4) && (fileStatus != 6)) {
                FileRecord.activeRecords.remove(Long.valueOf(recId));
                if (FileRecord.activeRecords.size() == 0) {
                  if (FileRecord.observer != null) {
                    this.record.context.getContentResolver().unregisterContentObserver(FileRecord.observer);
                  }
                  FileRecord.observer = null;
                  // With the map empty, no later row can match a record, so the loop stops.
                  break;
                }
              }
            }
          }
      }
      catch (Exception ex) {
        // Any exception, including one thrown by a listener, skips the remaining rows; the cursor
        // is still closed below.
        ex.printStackTrace();
      } finally {
        if (c != null) {
          c.close();
          c = null;
        }
      }
    } else {
      // A change that arrives with nothing tracked just unregisters the observer.
      if (FileRecord.observer != null) {
        this.record.context.getContentResolver().unregisterContentObserver(FileRecord.observer);
      }
      FileRecord.observer = null;
    }
  }
}
