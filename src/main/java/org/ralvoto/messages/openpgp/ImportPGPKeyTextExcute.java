package org.ralvoto.messages.openpgp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.ralvoto.messages.openpgp.pgp.PgpHelper;
import org.ralvoto.messages.openpgp.pgp.PgpKeyHelper;
import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.spongycastle.bcpg.ArmoredInputStream;
import org.spongycastle.openpgp.PGPKeyRing;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPObjectFactory;

import android.content.Context;
import android.widget.TextView;

/**
 * An OpenPGP key received as message text: tells what it holds and imports it into the keyring.
 */
public class ImportPGPKeyTextExcute {

    private final Context context;
    private final String text;

    public ImportPGPKeyTextExcute(Context context, String text) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.text = text;
    }

    private boolean enhanced;

    /** The key rings in the text; also notes an enhanced password header. */
    ArrayList<PGPKeyRing> readKeyRings() throws IOException {
        ArrayList<PGPKeyRing> rings = new ArrayList<PGPKeyRing>();
        InputStream in = PGPUtil.getDecoderStream(new ByteArrayInputStream(text.getBytes("UTF-8")));
        if (in instanceof ArmoredInputStream) {
            String[] headers = ((ArmoredInputStream) in).getArmorHeaders();
            for (int i = 0; headers != null && i < headers.length; i++) {
                if (PgpHelper.isUseEnhacedPassword(context, headers[i])) {
                    enhanced = true;
                }
            }
        }
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(in);
        Object o;
        while ((o = factory.nextObject()) != null) {
            if (o instanceof PGPKeyRing) {
                rings.add((PGPKeyRing) o);
            }
        }
        return rings;
    }

    /** "user id\nkey id" for each key in the text, or null when it holds none. */
    public String getKeyInfoStr(TextView view) {
        try {
            ArrayList<PGPKeyRing> rings = readKeyRings();
            if (rings.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < rings.size(); i++) {
                PGPKeyRing ring = rings.get(i);
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                Iterator ids = ring.getPublicKey().getUserIDs();
                if (ids.hasNext()) {
                    sb.append((String) ids.next()).append('\n');
                }
                sb.append(PgpKeyHelper.convertKeyIdToHexShortWithoutPrefix(ring.getPublicKey().getKeyID()));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Imports the key rings of the text on a background thread. */
    public void excuteImportKey() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    ArrayList<PGPKeyRing> rings = readKeyRings();
                    PgpIntentService.importKeyRings(context, rings, enhanced);
                } catch (Exception e) {
                    android.util.Log.e("RalvotoPgp", "import key from message failed", e);
                }
            }
        }, "ImportPGPKey").start();
    }
}
