/*
 * Loads images into ImageViews by checking the memory cache, then the disk cache, then the
 * network. display records which URL each view last asked for, shows a cached bitmap at once or a
 * placeholder, and sends misses to a five-thread pool as BitmapLoadTasks. Those tasks call
 * loadBitmap and post a BitmapDisplayer through the handler. isViewReused lets both steps drop
 * results for views that have since been bound to another URL.
 */
package org.ralvoto.apphelper.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import org.ralvoto.apphelper.DrawableRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理图像异步加载</br>
 * 先查看内存缓存是否存在，然后查看磁盘缓存是否存在，
 * 最后使用工作线程执行网络请求并显示
 */
public final class ImageLoader {
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Keys are views held weakly, so a view that is dropped also drops its entry; each view keeps
	 * only its most recent URL.
	 */
	private final Map viewUrls = Collections.synchronizedMap(new WeakHashMap());//key:ImageView url:String
	/**
	 * Handler() binds to the looper of the thread running the constructor, so that thread is where
	 * BitmapDisplayer runs.
	 */
	Handler handler = null;
	final int placeholderResId = DrawableRes.loadingPlaceholder;
	private final Context context;
	DiskCache diskCache;
	ExecutorService executor;
	
	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
    	handler = new Handler();
    	diskCache = new DiskCache(this.context);
    	// At most five loads run at once; extra loads wait in the executor's queue.
    	executor = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * 显示图片。先显示存在的缓存，或者显示placeholder，然后执行网络请求
	 * 
	 * @param url url
	 * @param imageView ImageView
	 */
	public final void display(String url, ImageView imageView) {
        // Recording the URL first makes any earlier load still running for this view see a
        // mismatch and drop its result.
        viewUrls.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if(bitmap!=null) {
        	//内存缓存已经存在，直接显示
        	imageView.setImageBitmap(bitmap);
        } else {
        	//内存缓存不存在，显示place holder，然后请求网络
        	ImageRequest request = new ImageRequest(this, url, imageView);
            // When display runs on the handler's thread, the placeholder set right after this is
            // always applied before the posted result can run.
            executor.submit(new BitmapLoadTask(this, request));
            imageView.setImageResource(placeholderResId);
        }
    }
	
	/**
	 * 先查找本地缓存，如果没有则请求网络
	 */
	final Bitmap loadBitmap(String url) {
		// Runs on a worker thread and returns null when both disk and network fail.
		File f = diskCache.fileFor(url);
		//先尝试加载本地磁盘缓存
	    Bitmap bitmap = decodeSampledBitmap(f);
	    //本地缓存不存在，则请求网络
	    if(bitmap == null) {
            try {
                // Timeouts are 30 s each; any exception here is caught below and leaves the result
                // null.
                HttpURLConnection httpConn = (HttpURLConnection) (new URL(url).openConnection());
                httpConn.setConnectTimeout(30000);
                httpConn.setReadTimeout(30000);
                httpConn.setInstanceFollowRedirects(true);
                InputStream is = httpConn.getInputStream();
                try {
                    // The response is written to the cache file, replacing whatever was there.
                    OutputStream os = new FileOutputStream(f);
                    try {
                        copyStream(is, os);
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                    httpConn.disconnect();
                }
                
                // The image is decoded from the saved file rather than the stream, so the network
                // and disk paths share one decoder.
                bitmap = decodeSampledBitmap(f);
            } catch (Exception ex) { ex.printStackTrace(); }
        }
	    return bitmap;
	}
	
	private static Bitmap decodeSampledBitmap(File file) {
		Bitmap selectedBitmap = null;
    	
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions and allocates no pixels.
            options.inJustDecodeBounds = true;
            FileInputStream boundsIn = new FileInputStream(file);
            try {
                BitmapFactory.decodeStream(boundsIn, null, options);
            } finally {
                boundsIn.close();
            }

            // Halves the size while both halves stay at least 70. For 300x200: 150x100 gives scale
            // 2, then the height half (50) is under 70, so the loop stops with scale 2.
            final int REQUIRED_SIZE = 70;
            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            BitmapFactory.Options option = new BitmapFactory.Options();
            // A missing file throws FileNotFoundException, an IOException, so the method returns
            // null instead of failing.
            option.inSampleSize = scale;
            FileInputStream decodeIn = new FileInputStream(file);
            try {
                selectedBitmap = BitmapFactory.decodeStream(
                        decodeIn, null, option);
            } finally {
                decodeIn.close();
            }
        } catch (IOException ex) { ex.printStackTrace(); }
        return selectedBitmap;
    }
	
	final boolean isViewReused(ImageRequest imageRequest) {
    	String currenUrl = (String)viewUrls.get(imageRequest.view);
        // A view with no recorded URL also counts as reused, so nothing is shown in it.
        return currenUrl == null || !currenUrl.equals(imageRequest.url);
    }
	
	/**
	 * 使用整个输入流，将输入存入输出流
	 */
	private static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        // Copies in 1024-byte chunks until read returns -1; closing the streams is left to the
        // caller.
        final int buffer_size=1024;
        byte[] bytes = new byte[buffer_size];
        for(;;)
        {
          int count = is.read(bytes, 0, buffer_size);
          if(count == -1) break;
          os.write(bytes, 0, count);
        }
    }
}
