package org.ralvoto.messages.vacard;

import android.app.Activity;
import android.util.Log;

/**
 * Told how a vCard import goes; keeps the screen that asked for it informed by log and runs the
 * end of the import on its UI thread.
 */
public class VCardImportListener {
    private final Activity activity;
    private int done;

    public VCardImportListener(Activity activity) {
        this.activity = activity;
    }

    void onImportStarted(int total) {
        done = 0;
        Log.i("VCardImport", "importing " + total + " vCard request(s)");
    }

    void onRequestImported(Object request) {
        done++;
        Log.i("VCardImport", "imported " + request);
    }

    void onImportFailed(Object request, Throwable error) {
        Log.e("VCardImport", "import failed: " + request, error);
    }

    void onImportFinished() {
        final int count = done;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Log.i("VCardImport", "import finished, " + count + " request(s) done");
            }
        });
    }
}
