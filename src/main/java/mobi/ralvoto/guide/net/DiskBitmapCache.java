package mobi.ralvoto.guide.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Bitmaps kept as PNG files in the app's cache folder, one file per URL.
 */
public final class DiskBitmapCache {
    private final File dir;

    public DiskBitmapCache(Context context) {
        dir = new File(context.getCacheDir(), "guide_images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private File fileFor(String url) {
        return new File(dir, String.valueOf(url.hashCode()) + ".png");
    }

    /** Null when the URL was never saved. */
    public final Bitmap getBitmap(String url) {
        File file = fileFor(url);
        if (!file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getPath());
    }

    public final void save(Bitmap bitmap, String url) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileFor(url));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public final void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        }
    }
}
