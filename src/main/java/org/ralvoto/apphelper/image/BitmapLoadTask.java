/*
 * Worker-thread task that loads one request's bitmap, caches it in memory, and posts a
 * BitmapDisplayer to the loader's handler. It checks before and after the slow load whether the
 * view has moved on.
 */
package org.ralvoto.apphelper.image;

import android.graphics.Bitmap;

/**
 * 在工作线程中请求网络图片的任务</br>
 * 请求成功后，将图片回传给主线程显示
 */
final class BitmapLoadTask implements Runnable
{
	final ImageLoader loader;
	ImageRequest request;

    BitmapLoadTask(ImageLoader loader, ImageRequest request){
    	this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run()
    {
        // Skips the disk or network work when the view already wants another URL.
        if(loader.isViewReused(request)) return;
        Bitmap bitmap = loader.loadBitmap(request.url);
        // The bitmap is cached even if the view has moved on, so a later request for this URL hits
        // memory.
        if(bitmap != null) loader.memoryCache.put(request.url, bitmap);
        if(loader.isViewReused(request)) return;
        // The view is only touched on the handler's thread, never here.
        BitmapDisplayer bd = new BitmapDisplayer(loader, bitmap, request);
        //使用loader的主线程显示加载结果
        loader.handler.post(bd);
    }
}
