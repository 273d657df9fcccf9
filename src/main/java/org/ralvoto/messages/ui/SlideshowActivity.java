package org.ralvoto.messages.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.ralvoto.messages.model.PduBody;

/**
 * Plays the slideshow of the multimedia message given as the intent data; its parts are loaded
 * off the main thread.
 */
public class SlideshowActivity extends Activity {
    private static final String TAG = "SlideshowActivity";

    PduBody slideshow;
    final Handler handler = new SlideshowHandler(this, this);
    private SlideView slideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            Log.e(TAG, "No message to show.");
            finish();
            return;
        }
        String subject = getIntent().getStringExtra("subject");
        if (subject != null) {
            setTitle(subject);
        }
        this.slideView = new SlideView(this, new ImageClickListener(this));
        setContentView(this.slideView);
        new Thread(new SlideLoadTask(this, uri)).start();
    }

    /** Called on the main thread once the slideshow is loaded. */
    final void showSlideshow() {
        if (this.slideshow != null && !isFinishing()) {
            this.slideView.showSlides(this.slideshow);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.slideView != null) {
            this.slideView.stopAudio();
        }
    }
}
