package org.ralvoto.messages;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.ralvoto.messages.util.DebugLog;
import org.ralvoto.messages.util.MessageUtils;

/**
 * Sounds the notification tone once for each e-message whose sending failed. The senders put the
 * message id and the time of the failure into errorTimestamps; the player looks at it every few
 * seconds and plays at most one tone per look.
 */
public final class MessageSoundPlayer implements Runnable {
    /** e-message id -> time of the send error. */
    public static final Map errorTimestamps = new ConcurrentHashMap();

    private static final long CHECK_INTERVAL = 3000L;

    private final MmsApp app;
    private HandlerThread thread;
    private Handler handler;

    MessageSoundPlayer(MmsApp app) {
        this.app = app;
    }

    final synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("MessageSoundPlayer");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.postDelayed(this, CHECK_INTERVAL);
    }

    final synchronized void release() {
        if (thread == null) {
            return;
        }
        handler.removeCallbacks(this);
        thread.quit();
        thread = null;
        handler = null;
        errorTimestamps.clear();
    }

    @Override
    public final void run() {
        if (!errorTimestamps.isEmpty()) {
            // The errors seen now are consumed together: one tone for them all.
            Iterator it = errorTimestamps.keySet().iterator();
            while (it.hasNext()) {
                it.next();
                it.remove();
            }
            play(app.getApplicationContext());
        }
        synchronized (this) {
            if (handler != null) {
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        }
    }

    private static void play(Context context) {
        try {
            Uri uri = MessageUtils.getNotificationSoundUri(context);
            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }
            Ringtone ringtone = uri != null ? RingtoneManager.getRingtone(context, uri) : null;
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            DebugLog.error("MessageSoundPlayer", "play failed: " + e);
        }
    }
}
