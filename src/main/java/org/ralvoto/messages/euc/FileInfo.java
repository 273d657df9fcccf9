package org.ralvoto.messages.euc;

import org.ralvoto.messages.provider.ExpandedMessageUris;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

/**
 * The file bound to a room message (emessage_expanded, bind_type 1): path, name and size, read
 * off the main thread.
 */
public class FileInfo {

    /** Told once the file's details are read. */
    public interface LoadCallback {
        void onFileLoaded(FileInfo info);
    }

    private long id;
    private String path;
    private String name;
    private long size;
    private String mimeType;

    public FileInfo(long recordId) {
        this.id = recordId;
    }

    public long getId() {
        return id;
    }

    /** Points this object at another record, forgetting what was read. */
    public void reload(long recordId) {
        this.id = recordId;
        this.path = null;
        this.name = null;
        this.size = 0;
        this.mimeType = null;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    /** Reads the details in the background, then tells the callback on the main thread. */
    public void load(final Context context, final LoadCallback callback) {
        final long recordId = id;
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Cursor c = context.getContentResolver().query(ExpandedMessageUris.CONTENT_URI,
                        new String[] { "fp", "file_name", "size", "ct" }, "euc_record_id = ? AND bind_type = 1",
                        new String[] { String.valueOf(recordId) }, null);
                if (c == null) {
                    return Boolean.FALSE;
                }
                try {
                    if (!c.moveToFirst() || recordId != id) {
                        return Boolean.FALSE;
                    }
                    path = c.getString(0);
                    name = c.getString(1);
                    size = c.getLong(2);
                    mimeType = c.getString(3);
                    return Boolean.TRUE;
                } finally {
                    c.close();
                }
            }

            @Override
            protected void onPostExecute(Boolean found) {
                if (found.booleanValue() && recordId == id && callback != null) {
                    callback.onFileLoaded(FileInfo.this);
                }
            }
        }.execute();
    }
}
