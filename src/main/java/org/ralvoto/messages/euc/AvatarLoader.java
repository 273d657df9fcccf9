package org.ralvoto.messages.euc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ralvoto.messages.xmpp.XmppUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Avatar pictures by their key: an address to fetch, or the picture itself in Base64. Fetched
 * pictures are kept in the cache folder and in memory.
 */
public class AvatarLoader {

    private static AvatarLoader instance;

    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(64);

    private final File folder;

    private AvatarLoader(Context context) {
        this.folder = new File(context.getCacheDir(), "euc_avatars");
    }

    public static synchronized AvatarLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AvatarLoader(context.getApplicationContext());
        }
        return instance;
    }

    private static boolean isAddress(String key) {
        return key.startsWith("http://") || key.startsWith("https://");
    }

    private File fileFor(String key) {
        return new File(folder, XmppUtils.getCachedHash("avatar", key));
    }

    /** The picture when it is at hand (memory, cache folder, or the key itself), else null. */
    public static Bitmap loadAvatar(String key) {
        if (key == null) {
            return null;
        }
        Bitmap bitmap = memory.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        if (!isAddress(key)) {
            bitmap = XmppUtils.decodeBase64Bitmap(key);
        } else if (instance != null) {
            File file = instance.fileFor(key);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        if (bitmap != null) {
            memory.put(key, bitmap);
        }
        return bitmap;
    }

    /** Fetches the picture of an address key into the cache; call off the main thread. */
    Bitmap fetchAvatar(String key) {
        Bitmap bitmap = loadAvatar(key);
        if (bitmap != null || key == null || !isAddress(key)) {
            return bitmap;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(key).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            folder.mkdirs();
            File file = fileFor(key);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return loadAvatar(key);
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
