/*
 * Pairs a URL with the view that asked for it, so loading and display can check whether that view
 * still wants that URL.
 */
package org.ralvoto.apphelper.image;

import android.widget.ImageView;

final class ImageRequest {
	final ImageLoader loader;
	public String url;
	public ImageView view;

    public ImageRequest(ImageLoader loader, String url, ImageView view){
    	this.loader = loader;
        this.url = url;
        this.view = view;
    }
}
