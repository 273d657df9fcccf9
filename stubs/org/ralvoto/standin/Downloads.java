// Part of the stand-in for the maker's web services (StandInServer): the download host
// files.example. GET serves what is stored under target/standin/files (a folder gives a listing;
// apks/<name>-latest.apk is the newest stored apks/<name>-<version>.apk); PUT stores a file there
// (the maker publishing apps, releases, notices, emoji packs) and DELETE removes one.
package org.ralvoto.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;

import org.ralvoto.standin.StandInServer.Request;
import org.ralvoto.standin.StandInServer.Response;

final class Downloads {

    private Downloads() {
    }

    static Response handle(Request req) throws IOException {
        String path = StandInServer.decode(req.path);
        if (path.contains("..")) {
            return Response.of(400, "bad path");
        }
        File f = new File(Catalogue.files(), path);
        if ("PUT".equals(req.method)) {
            f.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(req.body);
            } finally {
                out.close();
            }
            return Response.of(201, "stored " + path);
        }
        if ("DELETE".equals(req.method)) {
            return f.isFile() && f.delete() ? Response.of(204, "") : Response.of(404, "no such file");
        }
        if (path.startsWith("/apks/") && path.endsWith("-latest.apk")) {
            File newest = Catalogue.newestRelease(path.substring("/apks/".length(), path.length() - "-latest.apk".length()));
            if (newest == null) {
                return Response.of(404, "no release stored");
            }
            f = newest;
        }
        if (f.isDirectory()) {
            StringBuilder sb = new StringBuilder("<ul>");
            File[] files = f.listFiles();
            java.util.Arrays.sort(files);
            for (File c : files) {
                String name = c.getName() + (c.isDirectory() ? "/" : "");
                sb.append("<li><a href=\"").append(StandInServer.esc(name)).append("\">").append(StandInServer.esc(name))
                        .append("</a></li>");
            }
            return Response.html(path, sb.append("</ul>").toString());
        }
        if (!f.isFile()) {
            return Response.of(404, "no such file");
        }
        Response r = new Response();
        r.body = StandInServer.readAll(new FileInputStream(f));
        String type = f.getName().endsWith(".apk") ? "application/vnd.android.package-archive"
                : URLConnection.guessContentTypeFromName(f.getName());
        r.type = type != null ? type : "application/octet-stream";
        return r;
    }
}
