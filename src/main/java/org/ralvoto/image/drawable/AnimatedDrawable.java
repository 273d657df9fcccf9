package org.ralvoto.image.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

/**
 * An animated GIF file as an AnimationDrawable: the file is decoded once into frames taken
 * every FRAME_MS milliseconds. A file that is not an animated image gives no frames.
 */
public class AnimatedDrawable extends AnimationDrawable {

	private static final int FRAME_MS = 100;
	private static final int MAX_FRAMES = 60;

	public AnimatedDrawable(Context context, String path) {
		Movie movie = null;
		try {
			movie = Movie.decodeFile(path);
		} catch (Exception e) {
			Log.w("AnimatedDrawable", "cannot decode " + path + ": " + e);
		}
		if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
			return;
		}
		int duration = movie.duration() > 0 ? movie.duration() : FRAME_MS;
		int frames = Math.min(MAX_FRAMES, Math.max(1, duration / FRAME_MS));
		try {
			for (int i = 0; i < frames; i++) {
				Bitmap frame = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.ARGB_8888);
				movie.setTime(i * FRAME_MS);
				movie.draw(new Canvas(frame), 0, 0);
				addFrame(new BitmapDrawable(context.getResources(), frame), FRAME_MS);
			}
		} catch (OutOfMemoryError e) {
			Log.w("AnimatedDrawable", "out of memory decoding " + path);
		}
		setOneShot(false);
	}
}
