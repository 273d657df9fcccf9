package org.ralvoto.messages.provider;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * Keeps the local store in step with the phone's SMS/MMS: every start runs a sync on the
 * service's own thread, and while it lives a change in content://sms or content://mms runs one
 * too (ProviderChangeObserver).
 */
public class MmsSmsSyncService extends Service {
    private HandlerThread thread;
    private Handler handler;
    private ProviderChangeObserver observer;

    @Override
    public void onCreate() {
        super.onCreate();
        thread = new HandlerThread("MmsSmsSync");
        thread.start();
        handler = new Handler(thread.getLooper());
        observer = new ProviderChangeObserver(getApplicationContext(), handler);
        getContentResolver().registerContentObserver(SmsUris.CONTENT_URI, true, observer);
        getContentResolver().registerContentObserver(MmsUris.CONTENT_URI, true, observer);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler.post(new Runnable() {
            public void run() {
                SmsMmsManager.getInstance(getApplicationContext()).syncMessages();
            }
        });
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        thread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
