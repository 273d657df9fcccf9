package org.ralvoto.messages.vacard;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs vCard import requests one after the other on its own thread, for as long as clients are
 * bound.
 */
public class VCardService extends Service {
    private final VCardServiceBinder binder = new VCardServiceBinder(this);
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Each request is a Runnable import job (VCardImporter); the listener hears of each one.
     */
    public void startImport(List requests, final VCardImportListener listener) {
        final List jobs = new ArrayList(requests);
        executor.execute(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onImportStarted(jobs.size());
                }
                for (Iterator it = jobs.iterator(); it.hasNext();) {
                    Object request = it.next();
                    try {
                        ((Runnable) request).run();
                        if (listener != null) {
                            listener.onRequestImported(request);
                        }
                    } catch (RuntimeException e) {
                        if (listener != null) {
                            listener.onImportFailed(request, e);
                        }
                    }
                }
                if (listener != null) {
                    listener.onImportFinished();
                }
            }
        });
    }
}
