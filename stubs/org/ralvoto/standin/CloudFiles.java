// Part of the stand-in for the maker's web services (StandInServer): the WebDAV cloud file host
// dav1.messenger.example. Each user's files live under target/standin/dav/<user>/ as
// <digest>.bin with a <digest>.properties record. PUT (Basic auth with the XMPP account, resumable
// with Content-Range) stores, PROPFIND lists, GET and DELETE serve and remove; the public link
// /download_emessage_file/<digest> serves a finished file to whoever has its access password.
package org.ralvoto.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;


import org.ralvoto.standin.StandInServer.Request;
import org.ralvoto.standin.StandInServer.Response;

final class CloudFiles {

    private static final Set CHECKED = Collections.synchronizedSet(new HashSet());

    private CloudFiles() {
    }

    static File userDir(String user) {
        return new File(new File(StandInServer.dir, "dav"), user.replace('/', '_').toLowerCase());
    }

    static File blob(String user, String digest) {
        return new File(userDir(user), digest + ".bin");
    }

    static File record(String user, String digest) {
        return new File(userDir(user), digest + ".properties");
    }

    static String accessUrl(String digest) {
        return "https://" + StandInServer.DAV_HOST + "/download_emessage_file/" + digest;
    }

    static String sha256(File f) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            InputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    md.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            return StandInServer.hex(md.digest());
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String mimeOf(String name) {
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name.toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    /** True when user and password are those of the account (registered here or on the XMPP server). */
    static boolean authorized(String user, String password) {
        if (user == null || password == null) {
            return false;
        }
        String key = user.toLowerCase() + "\n" + password;
        if (CHECKED.contains(key)) {
            return true;
        }
        Properties account = StandInServer.Accounts.findByNode(user);
        boolean ok = account != null ? StandInServer.Accounts.checkPassword(account, password)
                : StandInServer.Xmpp.checkLogin(user, password);
        if (ok) {
            CHECKED.add(key);
        }
        return ok;
    }

    /** The user of a Basic Authorization header when its password is right, else null. */
    static String basicUser(Request req) {
        String auth = req.exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        try {
            String pair = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), "UTF-8");
            int colon = pair.indexOf(':');
            if (colon < 0) {
                return null;
            }
            String user = pair.substring(0, colon);
            return authorized(user, pair.substring(colon + 1)) ? user : null;
        } catch (Exception e) {
            return null;
        }
    }

    static Response handle(Request req) throws IOException {
        String path = StandInServer.decode(req.path);
        if (path.startsWith("/download_emessage_file/")) {
            return download(req, path.substring("/download_emessage_file/".length()));
        }
        if (!path.startsWith("/dav/")) {
            return Response.of(404, "no such path");
        }
        String[] parts = path.substring("/dav/".length()).split("/");
        String owner = parts[0];
        String user = basicUser(req);
        if (user == null || !user.equalsIgnoreCase(owner)) {
            Response r = Response.of(401, "authorization needed");
            r.headers.put("WWW-Authenticate", "Basic realm=\"cloud files\"");
            return r;
        }
        if ("PROPFIND".equals(req.method)) {
            return list(owner);
        }
        if (parts.length < 2) {
            return Response.of(405, "not a file");
        }
        String digest = parts[1];
        File record = record(owner, digest);
        if ("PUT".equals(req.method)) {
            return put(req, owner, digest, parts.length > 2 ? parts[2] : digest);
        }
        if (!record.exists()) {
            return Response.of(404, "no such file");
        }
        if ("DELETE".equals(req.method)) {
            blob(owner, digest).delete();
            record.delete();
            return Response.of(204, "");
        }
        if ("GET".equals(req.method) || "HEAD".equals(req.method)) {
            Response r = new Response();
            r.body = StandInServer.readAll(new FileInputStream(blob(owner, digest)));
            r.type = mimeOf(StandInServer.load(record).getProperty("file_name"));
            return r;
        }
        return Response.of(405, "method not allowed");
    }

    /** Writes the sent bytes at the Content-Range start, so an interrupted upload goes on where it stopped. */
    static synchronized Response put(Request req, String owner, String digest, String name) throws IOException {
        File record = record(owner, digest);
        Properties p = StandInServer.load(record);
        if ("finished".equals(p.getProperty("status"))) {
            return Response.of(200, "stored already");
        }
        File blob = blob(owner, digest);
        blob.getParentFile().mkdirs();
        long start = 0;
        String range = req.exchange.getRequestHeaders().getFirst("Content-Range");
        if (range != null && range.matches("bytes \\d+-\\d+/\\d+")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        if (start > blob.length()) {
            return Response.of(416, "upload must go on from " + blob.length());
        }
        RandomAccessFile out = new RandomAccessFile(blob, "rw");
        try {
            out.setLength(start);
            out.seek(start);
            out.write(req.body);
        } finally {
            out.close();
        }
        if (p.getProperty("file_name") == null) {
            p.setProperty("file_name", name);
            p.setProperty("status", "incomplete");
            p.setProperty("created", StandInServer.now());
        }
        StandInServer.save(record, p);
        return Response.of(201, "stored " + blob.length() + " bytes");
    }

    static Response list(String owner) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><d:multistatus xmlns:d=\"DAV:\">");
        for (File f : StandInServer.list(userDir(owner), ".properties")) {
            Properties p = StandInServer.load(f);
            String digest = f.getName().substring(0, f.getName().length() - ".properties".length());
            sb.append("<d:response><d:href>/dav/").append(StandInServer.esc(owner)).append('/').append(digest).append('/')
                    .append(StandInServer.esc(p.getProperty("file_name", ""))).append("</d:href><d:propstat><d:prop>")
                    .append("<d:displayname>").append(StandInServer.esc(p.getProperty("file_name", ""))).append("</d:displayname>")
                    .append("<d:getcontentlength>").append(blob(owner, digest).length()).append("</d:getcontentlength>")
                    .append("<d:getcontenttype>").append(mimeOf(p.getProperty("file_name"))).append("</d:getcontenttype>")
                    .append("</d:prop><d:status>HTTP/1.1 200 OK</d:status></d:propstat></d:response>");
        }
        Response r = Response.text(sb.append("</d:multistatus>").toString());
        r.status = 207;
        r.type = "application/xml; charset=utf-8";
        return r;
    }

    /** A finished file by its public link; its access password must come with it when it has one. */
    static Response download(Request req, String digest) throws IOException {
        File[] users = new File(StandInServer.dir, "dav").listFiles();
        if (users != null && digest.matches("[0-9a-f]{64}")) {
            for (File u : users) {
                File record = new File(u, digest + ".properties");
                if (!record.exists()) {
                    continue;
                }
                Properties p = StandInServer.load(record);
                if (!"finished".equals(p.getProperty("status"))) {
                    continue;
                }
                String passwd = p.getProperty("access_passwd", "");
                if (passwd.length() > 0 && !passwd.equals(req.param("passwd"))) {
                    return Response.of(403, "wrong access password");
                }
                p.setProperty("public_access_count", String.valueOf(Integer.parseInt(p.getProperty("public_access_count", "0")) + 1));
                p.setProperty("last_access_time", StandInServer.now());
                StandInServer.save(record, p);
                Response r = new Response();
                r.body = StandInServer.readAll(new FileInputStream(new File(u, digest + ".bin")));
                r.type = mimeOf(p.getProperty("file_name"));
                r.headers.put("Content-Disposition", "attachment; filename=\"" + p.getProperty("file_name", digest) + "\"");
                return r;
            }
        }
        return Response.of(404, "no such file");
    }
}
