/*
 * Receives a slide's media: audio by Uri with a name and extras, and images and video thumbnails
 * as bitmaps, on top of what Resettable declares.
 */
package org.ralvoto.messages.ui;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;

public interface SlideDisplay extends Resettable {
   void setAudio(Uri uri, String name, Map extras);

   void setImage(String name, Bitmap bitmap);

   void setVideoThumbnail(String name, Bitmap bitmap);
}
