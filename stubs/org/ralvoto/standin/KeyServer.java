// Part of the stand-in for the network (StandInServer): the OpenPGP key server keyserver.example
// (HKP on its port 11371, as the app's PgpIntentService calls it). POST /pks/add stores the public
// key rings of the form value keytext under target/standin/keyserver; GET /pks/lookup?op=get&search=
// answers, armored, the stored rings whose key id ends with a "0x" search or whose user id holds
// the search text, or 404 when none does.
package org.ralvoto.standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.ralvoto.standin.StandInServer.Request;
import org.ralvoto.standin.StandInServer.Response;
import org.spongycastle.bcpg.ArmoredOutputStream;
import org.spongycastle.openpgp.PGPPublicKeyRing;
import org.spongycastle.openpgp.PGPUtil;
import org.spongycastle.openpgp.jcajce.JcaPGPObjectFactory;

final class KeyServer {

    private KeyServer() {
    }

    /** Serves the stand-in's requests on the HKP port too. */
    static void start(HttpHandler handler) throws IOException {
        HttpServer hkp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("standin.hkp.port", 11371).intValue()), 50);
        hkp.createContext("/", handler);
        hkp.setExecutor(Executors.newCachedThreadPool());
        hkp.start();
    }

    static File folder() {
        return new File(StandInServer.dir, "keyserver");
    }

    static Response handle(Request req) throws IOException {
        if (req.path.equals("/pks/add") && req.param("keytext") != null) {
            return add(req.param("keytext"));
        }
        if (req.path.equals("/pks/lookup") && "get".equals(req.param("op")) && req.param("search") != null) {
            return get(req.param("search").toLowerCase(Locale.US));
        }
        return Response.of(404, "no such key server call");
    }

    static Response add(String armored) throws IOException {
        JcaPGPObjectFactory factory = new JcaPGPObjectFactory(PGPUtil.getDecoderStream(
                new ByteArrayInputStream(armored.getBytes("UTF-8"))));
        folder().mkdirs();
        int stored = 0;
        for (Object o; (o = factory.nextObject()) != null;) {
            if (o instanceof PGPPublicKeyRing) {
                PGPPublicKeyRing ring = (PGPPublicKeyRing) o;
                FileOutputStream out = new FileOutputStream(new File(folder(),
                        Long.toHexString(ring.getPublicKey().getKeyID()) + ".pgp"));
                try {
                    ring.encode(out);
                } finally {
                    out.close();
                }
                stored++;
            }
        }
        return stored == 0 ? Response.of(400, "no public key") : Response.text("stored " + stored + " key(s)");
    }

    static Response get(String search) throws IOException {
        ByteArrayOutputStream found = new ByteArrayOutputStream();
        ArmoredOutputStream out = new ArmoredOutputStream(found);
        int hits = 0;
        File[] files = folder().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            PGPPublicKeyRing ring = (PGPPublicKeyRing) new JcaPGPObjectFactory(
                    StandInServer.readAll(new FileInputStream(files[i]))).nextObject();
            if (matches(ring, search)) {
                ring.encode(out);
                hits++;
            }
        }
        out.close();
        return hits == 0 ? Response.of(404, "No results found") : Response.text(found.toString("UTF-8"));
    }

    static boolean matches(PGPPublicKeyRing ring, String search) {
        if (search.startsWith("0x")) {
            return search.length() > 2 && String.format("%016x", ring.getPublicKey().getKeyID()).endsWith(search.substring(2));
        }
        for (Iterator it = ring.getPublicKey().getUserIDs(); it.hasNext();) {
            if (((String) it.next()).toLowerCase(Locale.US).contains(search)) {
                return true;
            }
        }
        return false;
    }
}
