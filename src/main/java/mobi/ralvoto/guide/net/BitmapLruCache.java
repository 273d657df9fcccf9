/*
 * Holds decoded bitmaps by key in an access-ordered map and keeps a running byte total. When the
 * total passes a quarter of the VM's maximum heap, put evicts least-recently-used entries. Only
 * put changes currentSize, so it stays equal to the sum of the stored bitmaps' sizes.
 */
package mobi.ralvoto.guide.net;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bitmap LRU Cache
 */

public final class BitmapLruCache {

    /**
     * The access-order flag moves an entry to the tail on each get or put, so iteration starts at
     * the least recently used entry.
     */
    private Map cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true)); // access-ordered for LRU eviction
    private long currentSize = 0;
    private long maxSize = 1000000;

    public BitmapLruCache() {
        // For example, a 64 MB heap limit gives a 16 MB budget, and the starting value of 1000000
        // is replaced.
        maxSize = Runtime.getRuntime().maxMemory() / 4;
    }

    public final Bitmap get(String key) {
        try {
            if (!cache.containsKey(key))
                return null;
            return (Bitmap) cache.get(key);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    public final void put(String key, Bitmap bitmap) {
        try {
            synchronized (cache) {
            // Subtracting the replaced bitmap's size first keeps a repeated key from being counted
            // twice.
            if (cache.containsKey(key))
                currentSize -= sizeOf((Bitmap) cache.get(key));
            cache.put(key, bitmap);
            currentSize += sizeOf(bitmap);
            if (currentSize > maxSize) {
                // Eviction stops once the total fits. If the new bitmap alone is over budget, it
                // is removed as well, because it sits last in the map.
                Iterator iter = cache.entrySet().iterator(); // Least recently used element to delete
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    currentSize -= sizeOf((Bitmap) entry.getValue());
                    iter.remove();
                    if (!(currentSize > maxSize))
                        break;
                }
            }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public final void clear() {
        cache.clear();
        currentSize = 0;
    }

    /**
     * Size of a bitmap in bytes.
     */
    private static long sizeOf(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        } else {
            // For example, a 100x100 ARGB_8888 bitmap has 400 row bytes, so it counts as 40000
            // bytes.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }
}
