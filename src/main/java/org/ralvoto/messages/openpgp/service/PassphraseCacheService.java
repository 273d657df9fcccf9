package org.ralvoto.messages.openpgp.service;

public class PassphraseCacheService extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent i) { return null; }
}
