package org.ralvoto.messages.openpgp.service;

public class PgpIntentService extends android.app.Service {
    public android.os.IBinder onBind(android.content.Intent i) { return null; }
}
