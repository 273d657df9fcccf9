package org.ralvoto.messages;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * One vCard import job: reads the cached vCard file again with the parser of its version
 * (1 = 2.1, 2 = 3.0) and hands every contact in it to the callback, in file order.
 */
public final class VCardImporter implements Runnable {
    private final Context context;
    private final VCardCallback callback;
    private final int vcardType;
    private final Uri uri;
    private final int detectedType;
    private final String charset;

    public VCardImporter(Context context, VCardCallback callback, int vcardType, Uri uri,
            int detectedType, String charset) {
        this.context = context;
        this.callback = callback;
        this.vcardType = vcardType;
        this.uri = uri;
        this.detectedType = detectedType;
        this.charset = charset;
    }

    @Override
    public void run() {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            com.android.a.af parser = vcardType == 2 ? (com.android.a.af) new com.android.a.al()
                    : (com.android.a.af) new com.android.a.ak();
            parser.a(new EntryCollector(callback));
            parser.a(in);
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + uri, e);
        } catch (com.android.a.a.b e) {
            throw new RuntimeException("vCard " + uri + " (type " + detectedType + ", " + charset
                    + ") cannot be parsed", e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w("VCard", "closing " + uri + " failed", e);
                }
            }
        }
    }

    /** Gathers the properties of each entry and passes the finished entry on. */
    static final class EntryCollector implements com.android.a.ae {
        private final VCardCallback callback;
        private com.android.a.f current;

        EntryCollector(VCardCallback callback) {
            this.callback = callback;
        }

        public void a() {
        }

        public void b() {
        }

        public void d() {
            current = new com.android.a.f();
        }

        public void e() {
            if (current != null && callback != null) {
                callback.onVCardParsed(current);
            }
            current = null;
        }

        public void a(com.android.a.ao property) {
            if (current != null) {
                current.add(property);
            }
        }
    }
}
