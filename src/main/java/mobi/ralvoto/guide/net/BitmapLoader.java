/*
 * Resolves a bitmap for a URL through two cache levels: a static in-memory LRU cache, then a disk
 * cache, then an HTTP GET whose decoded result is written back into both caches. A default bitmap,
 * read from a drawable resource when the singleton is built, is returned for empty URLs and failed
 * lookups when the caller asks for one. getInstance must run before loadBitmap, getBitmap2 or
 * clearCache, because the disk cache is only created in the constructor.
 */
package mobi.ralvoto.guide.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import mobi.ralvoto.guide.GuideDrawables;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class BitmapLoader {
    private static BitmapLoader instance = null;
    public Context context = null;
    static DiskBitmapCache diskCache = null;
    static BitmapLruCache memoryCache = new BitmapLruCache();
    final int defaultResId = GuideDrawables.defaultIcon;

    private final Bitmap defaultBitmap;

    /**
     * Lazy singleton. The context from the first call is the one kept, and later context arguments
     * are ignored.
     */
    public static BitmapLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapLoader(context);
        }
        return instance;
    }

    private BitmapLoader(Context context) {
        this.context = context;
        diskCache = new DiskBitmapCache(context);

        // The resource must be a BitmapDrawable, or the cast throws and no loader is built.
        Drawable dr = this.context.getResources().getDrawable(defaultResId);
        defaultBitmap = ((BitmapDrawable) dr).getBitmap();
    }

    /**
     * Looks up the caches only and never uses the network. A disk hit is returned without being
     * copied into the memory cache, unlike loadBitmap. A miss or an empty URL gives the default
     * bitmap.
     */
    public final Bitmap getBitmap2(String url) {
        if (url == null || "".equals(url)) {
            return defaultBitmap;
        }
        Bitmap bit = memoryCache.get(url);
        if (bit == null) {
            bit = diskCache.getBitmap(url);
            if (bit == null) {
                return defaultBitmap;
            }
        }
        return bit;
    }

    /**
     * With loadAndSave true, the caches are read first, a download is stored in both, and failure
     * gives the default bitmap. With false, the caches are neither read nor written, the URL is
     * always fetched, and failure gives null.
     */
    public final Bitmap loadBitmap(String url, Boolean loadAndSave) {
        Bitmap bit = null;
        if (url == null || "".equals(url)) {
            if (loadAndSave) {
                return defaultBitmap;
            }
            return null;
        }

        bit = memoryCache.get(url);

        if (loadAndSave) {
            if (bit != null) {
                return bit;
            }
            bit = diskCache.getBitmap(url);
            if (bit != null) {
                memoryCache.put(url, bit);
                return bit;
            }
        }

        HttpGet get = new HttpGet(url);

        HttpClient client = new DefaultHttpClient();

        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == 200) {

                InputStream inputStream = null;
                inputStream = response.getEntity().getContent();

                // The wrapper makes the decoder's skip calls advance the full requested count on
                // network streams.
                bit = BitmapFactory.decodeStream(new SkippingInputStream(inputStream));
                if (loadAndSave) {
                    // A stream that does not decode is not cached, so the next call downloads it
                    // again.
                    if (bit == null) {
                        return defaultBitmap;
                    }
                    memoryCache.put(url, bit);
                    diskCache.save(bit, url);
                }
                inputStream.close();
                return bit;
            }
        } catch (ClientProtocolException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {

        }

        // Reached on a non-200 status or after one of the caught exceptions.
        if (loadAndSave) {
            return defaultBitmap;
        }
        return null;
    }

    public static void clearCache() {
        memoryCache.clear();
        diskCache.clear();
    }

    public final Bitmap getDefaultBitmap() {
        return defaultBitmap;
    }
}
