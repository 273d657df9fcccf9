package org.ralvoto.messages.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore.Video.Thumbnails;

import java.io.IOException;
import java.io.InputStream;

import org.ralvoto.messages.util.Cancelable;
import org.ralvoto.messages.util.LoadCallback;
import org.ralvoto.messages.util.ThumbnailResult;

/**
 * One media part of a message (image, video, audio or other file) read from its URI.
 */
public class MediaInfo extends Model {
    protected final Context context;
    private final Uri uri;
    private final String contentType;
    private String name;
    private Bitmap bitmap;

    public MediaInfo(Context context, String contentType, String name, Uri uri) {
        this.context = context;
        this.contentType = contentType;
        this.name = name;
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getContentType() {
        return contentType;
    }

    public String getName() {
        if (name == null && uri != null) {
            name = uri.getLastPathSegment();
        }
        return name;
    }

    /**
     * The file behind the URI: the path of a file: URI, or the _data column of a content: URI;
     * null when the media has no file.
     */
    public String getPath() {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA },
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The decoded picture of an image (kept once read); null for other media. */
    public synchronized Bitmap getBitmap() {
        if (bitmap == null && uri != null && contentType != null && contentType.startsWith("image/")) {
            InputStream in = null;
            try {
                in = context.getContentResolver().openInputStream(uri);
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Loads the picture of the media off the main thread (the image, or a video's thumbnail)
     * and hands it to the callback on the main thread, unless cancelled first.
     */
    public Cancelable load(final LoadCallback callback) {
        final boolean[] cancelled = new boolean[1];
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                Bitmap result = null;
                Throwable error = null;
                try {
                    if (contentType != null && contentType.startsWith("video/")) {
                        String path = getPath();
                        if (path != null) {
                            result = ThumbnailUtils.createVideoThumbnail(path, Thumbnails.MINI_KIND);
                        }
                    } else {
                        result = getBitmap();
                    }
                } catch (RuntimeException e) {
                    error = e;
                }
                final ThumbnailResult loaded = result == null ? null
                        : new ThumbnailResult(result, contentType != null && contentType.startsWith("video/"));
                final Throwable failure = error;
                handler.post(new Runnable() {
                    public void run() {
                        if (!cancelled[0]) {
                            callback.onResult(loaded, failure);
                        }
                    }
                });
            }
        }, "MediaInfo.load").start();
        return new Cancelable() {
            public void cancel() {
                cancelled[0] = true;
            }
        };
    }
}
