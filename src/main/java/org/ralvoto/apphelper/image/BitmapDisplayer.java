/*
 * Runnable posted to the loader's main-thread handler to put a loaded bitmap, or the placeholder,
 * into the requesting view.
 */
package org.ralvoto.apphelper.image;

import android.graphics.Bitmap;

/**
 * 显示 bitmap</br>
 * 不能直接使用工作线程操作UI
 */
final class BitmapDisplayer implements Runnable
{
	final ImageLoader loader;
	Bitmap bitmap;
    ImageRequest request;

    public BitmapDisplayer(ImageLoader loader, Bitmap bitmap, ImageRequest request){
    	this.loader = loader;
        this.bitmap=bitmap;
        this.request = request;
    }

    @Override
    public final void run()
    {
        // If the view now wants a different URL, a newer request owns it and this result is
        // dropped.
        if(loader.isViewReused(request)) return;
        // A failed load (null bitmap) shows the placeholder instead of leaving an older image.
        if(bitmap!=null) request.view.setImageBitmap(bitmap);
        else request.view.setImageResource(loader.placeholderResId);
    }
}
