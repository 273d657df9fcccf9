package org.ralvoto.messages.transaction;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a delivery report toast on the main thread.
 */
final class DeliveryToastRunnable implements Runnable {
    final Context context;
    final CharSequence text;
    final long duration;

    DeliveryToastRunnable(Context context, CharSequence text, long duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public void run() {
        Toast.makeText(this.context, this.text, (int) this.duration).show();
    }
}
