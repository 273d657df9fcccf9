package org.ralvoto.messages.euc;

import org.ralvoto.messages.provider.ExpandedMessageUris;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Decodes a small picture of an image message's file off the main thread, keeps it in the
 * thumbnail cache under the message id and shows it.
 */
class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private static final int THUMBNAIL_SIZE = 200;

    private final EucMessageListItem item;
    private final EucMessageItem message;
    private String path;

    ThumbnailLoadTask(EucMessageListItem item, EucMessageItem message) {
        this(item, message, null);
    }

    ThumbnailLoadTask(EucMessageListItem item, EucMessageItem message, String path) {
        this.item = item;
        this.message = message;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (path == null) {
            Cursor c = item.getContext().getContentResolver().query(ExpandedMessageUris.CONTENT_URI,
                    new String[] { "fp" }, "euc_record_id = ? AND bind_type = 1",
                    new String[] { String.valueOf(message.id) }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
                c.close();
            }
        }
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= THUMBNAIL_SIZE && bounds.outHeight / (sample * 2) >= THUMBNAIL_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        item.thumbnailCache.put(String.valueOf(message.id), bitmap);
        if (bitmap != null && item.getMessageItem() == message) {
            item.setImage(path, bitmap);
        }
    }
}
