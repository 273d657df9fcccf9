package org.ralvoto.messages.model;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

/**
 * An audio part; its extras are the album and artist the media store knows for it.
 */
public class AudioModel extends MediaInfo {

    public AudioModel(Context context, String contentType, String name, Uri uri) {
        super(context, contentType, name, uri);
    }

    public Map getExtras() {
        Map extras = new HashMap();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int album = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
                int artist = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
                if (album >= 0) {
                    extras.put("album", cursor.getString(album));
                }
                if (artist >= 0) {
                    extras.put("artist", cursor.getString(artist));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return extras;
    }
}
