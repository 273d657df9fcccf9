// Part of the stand-in for the maker's web services (StandInServer): the guide, notifications,
// update check, crash upload and the web pages, all worked out from what is stored in the
// download store files.example (apps/<package>.properties, apks/<name>-<version>.apk with an
// optional <name>-<version>.txt of changes, notices/<id>.properties, emoji/*, eula/*, the online
// avatars avatars/<category>-<entryID>.<type>) and from what callers uploaded before (crash reports
// under crashes/).
package org.ralvoto.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.ralvoto.standin.StandInServer.Json;
import org.ralvoto.standin.StandInServer.Request;
import org.ralvoto.standin.StandInServer.Response;

final class Catalogue {

    private Catalogue() {
    }

    static File files() {
        return new File(StandInServer.dir, "files");
    }

    static String shortName(String packName) {
        if (packName == null) {
            return "";
        }
        int dot = packName.lastIndexOf('.');
        return dot >= 0 ? packName.substring(dot + 1) : packName;
    }

    /** -1, 0 or 1 as version a is older, the same or newer than b ("7.10" is newer than "7.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long u = i < x.length ? number(x[i]) : 0;
            long v = i < y.length ? number(y[i]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The newest stored release apks/<name>-<version>.apk, or null. */
    static File newestRelease(String name) {
        File newest = null;
        String newestVersion = null;
        for (File f : StandInServer.list(new File(files(), "apks"), ".apk")) {
            String version = versionOf(f, name);
            if (version != null && (newestVersion == null || compareVersions(version, newestVersion) > 0)) {
                newest = f;
                newestVersion = version;
            }
        }
        return newest;
    }

    static String versionOf(File apk, String name) {
        String n = apk.getName();
        String prefix = name + "-";
        if (!n.startsWith(prefix) || !n.endsWith(".apk")) {
            return null;
        }
        String v = n.substring(prefix.length(), n.length() - 4);
        return v.matches("\\d+(\\.\\d+)*") ? v : null;
    }

    static String localized(Properties p, String key, String locale) {
        String lang = locale == null ? "" : locale.split("_")[0];
        String v = p.getProperty(key + "." + locale);
        if (v == null) {
            v = p.getProperty(key + "." + lang);
        }
        return v != null ? v : p.getProperty(key, "");
    }

    private static Json appItem(File f, String locale) {
        Properties p = StandInServer.load(f);
        String packName = f.getName().substring(0, f.getName().length() - ".properties".length());
        String name = shortName(packName);
        File release = newestRelease(name);
        return new Json().put("packName", packName)
                .put("strTitle", localized(p, "strTitle", locale))
                .put("strDesc", localized(p, "strDesc", locale))
                .put("urlIcon", p.getProperty("urlIcon", ""))
                .put("urlImage", p.getProperty("urlImage", ""))
                .put("urlAPK", release != null ? "http://files.example/apks/" + name + "-latest.apk" : p.getProperty("urlAPK", ""))
                .put("strLatestVerName", release != null ? versionOf(release, name) : p.getProperty("strLatestVerName", ""))
                .put("weight", p.getProperty("weight", "0"))
                .put("instPercent", p.getProperty("instPercent", "0"));
    }

    /** The guide of the asking app: itself, the apps it names as "depends", and the other apps. */
    static Response guide(Request req) {
        String packName = req.param("packName");
        String locale = req.param("locale");
        File[] apps = StandInServer.list(new File(files(), "apps"), ".properties");
        Json json = new Json().put("url_full_guide", "http://m.messenger.example/?clientID="
                + (req.param("clientID") == null ? "" : req.param("clientID")));
        File current = new File(new File(files(), "apps"), packName + ".properties");
        if (packName == null || !current.exists()) {
            return Response.json(json.put("status", "error"));
        }
        long newest = 0;
        for (File f : apps) {
            newest = Math.max(newest, f.lastModified());
        }
        List depends = new ArrayList();
        List options = new ArrayList();
        String dependsOn = "," + StandInServer.load(current).getProperty("depends", "").replace(" ", "") + ",";
        for (File f : apps) {
            if (f.equals(current)) {
                continue;
            }
            String other = f.getName().substring(0, f.getName().length() - ".properties".length());
            (dependsOn.contains("," + other + ",") ? depends : options).add(appItem(f, locale));
        }
        Json guide = new Json().put("version", String.valueOf(newest / 1000)).put("locale", locale == null ? "" : locale)
                .put("style", StandInServer.load(current).getProperty("style", "default"))
                .put("curr_app", appItem(current, locale).toString())
                .put("dependencies", Json.value(depends)).put("options", Json.value(options));
        return Response.json(json.put("status", "ok").put("guide", guide));
    }

    /** Stored notices newer than the caller's last one, for its locale and app. */
    static Response notifications(Request req) {
        String locale = req.param("locale") == null ? "" : req.param("locale");
        String lang = locale.split("_")[0];
        String pack = req.param("sourcePackID");
        long last = 0;
        try {
            last = Long.parseLong(req.param("lastNotificationID"));
        } catch (Exception e) {
        }
        List items = new ArrayList();
        for (File f : StandInServer.list(new File(files(), "notices"), ".properties")) {
            String id = f.getName().substring(0, f.getName().length() - ".properties".length());
            if (!id.matches("\\d+") || Long.parseLong(id) <= last) {
                continue;
            }
            Properties p = StandInServer.load(f);
            String l = p.getProperty("locale", "all");
            String app = p.getProperty("strAppPackName", "");
            if (!(l.equals("all") || l.equalsIgnoreCase(locale) || l.equalsIgnoreCase(lang))
                    || !(app.length() == 0 || app.equals(pack) || app.equals(req.param("packName")))) {
                continue;
            }
            items.add(new Json().put("bID", id).put("locale", l).put("strAppPackName", app)
                    .put("strTitle", p.getProperty("strTitle", "")).put("strDescription", p.getProperty("strDescription", ""))
                    .put("urlDetails", p.getProperty("urlDetails", "")).put("updateTime", p.getProperty("updateTime",
                            new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date(f.lastModified()))))
                    .put("urlIcon", p.getProperty("urlIcon", "")).put("strType", p.getProperty("strType", "notice")));
        }
        File release = newestRelease(shortName(pack));
        return Response.json(new Json().put("status", "ok")
                .put("apk_url", release != null ? "http://files.example/apks/" + release.getName() : "")
                .put("latest_notification_info", items));
    }

    /** The newest stored release of the asking app; the caller compares it with its own version. */
    static Response latestVersion(Request req) {
        String packName = req.param("packName");
        String name = shortName(packName);
        File release = newestRelease(name);
        if (release == null) {
            return Response.json(new Json().put("status", "none"));
        }
        String version = versionOf(release, name);
        File notes = new File(release.getParentFile(), name + "-" + version + ".txt");
        String changes = "";
        if (notes.exists()) {
            try {
                changes = new String(StandInServer.readAll(new java.io.FileInputStream(notes)), "UTF-8").trim();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Json info = new Json().put("release_date", new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new java.util.Date(release.lastModified())))
                // the caller reads the version under this key
                .put("", version)
                .put("ver_change", changes)
                .put("apk_url", "http://files.example/apks/" + release.getName())
                .put("pack_name", packName).put("pack_size", String.valueOf(release.length()))
                .put("locale", req.param("locale") == null ? "" : req.param("locale"));
        return Response.json(new Json().put("status", "").put("latest_ver_info", info.toString()));
    }

    /** Keeps the crash report; the caller sends the crash text unencoded, so it is taken whole. */
    static Response crashReport(Request req) throws IOException {
        String raw = req.bodyText();
        int at = raw.indexOf("&crashInfo=");
        String info = at >= 0 ? raw.substring(at + "&crashInfo=".length()) : req.param("crashInfo");
        String clientId = req.param("clientID");
        if (info == null || info.length() == 0 || clientId == null || clientId.length() == 0) {
            return Response.text("bad");
        }
        File folder = new File(StandInServer.dir, "crashes");
        folder.mkdirs();
        File f = new File(folder, System.currentTimeMillis() + "-" + StandInServer.md5(clientId).substring(0, 8) + ".txt");
        FileOutputStream out = new FileOutputStream(f);
        try {
            out.write(("clientID=" + clientId + "\npackName=" + req.param("packName") + "\nverName="
                    + req.param("verName") + "\n\n" + info).getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return Response.text("ok");
    }

    /** The entry id of a published avatar avatars/<category>-<entryID>.<type>, or null. */
    static String avatarId(File f) {
        String n = f.getName();
        return n.matches("[^-]+-\\d+\\.\\w+") ? n.substring(n.lastIndexOf('-') + 1, n.lastIndexOf('.')) : null;
    }

    /** The published avatars (acc_wallpapers) in the list the online avatar chooser reads; files that are no picture are left out. */
    static Json avatars() throws IOException {
        List entries = new ArrayList();
        for (File f : StandInServer.list(new File(files(), "avatars"), "")) {
            java.awt.image.BufferedImage image = avatarId(f) != null ? javax.imageio.ImageIO.read(f) : null;
            if (image == null) {
                continue;
            }
            String n = f.getName();
            entries.add(new Json().put("entryID", Integer.valueOf(avatarId(f))).put("category", n.substring(0, n.indexOf('-')))
                    .put("description", "").put("width", Integer.valueOf(image.getWidth()))
                    .put("height", Integer.valueOf(image.getHeight())).put("thumbnailFile", n).put("originalFile", n)
                    .put("originalFileSize", Long.valueOf(f.length())).put("imageType", n.substring(n.lastIndexOf('.') + 1))
                    .put("rate", Integer.valueOf(0)).put("entryDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.US).format(new java.util.Date(f.lastModified()))));
        }
        return new Json().put("locale", "").put("status", Integer.valueOf(1)).put("count", Integer.valueOf(entries.size()))
                .put("baseURL", "http://files.example/avatars/").put("wallpapers", entries);
    }

    /** The picture of the published avatar whose entry id is acc (acc_avatar.php), as communities show their icon. */
    static Response avatar(Request req) throws IOException {
        for (File f : StandInServer.list(new File(files(), "avatars"), "")) {
            if (avatarId(f) != null && avatarId(f).equals(req.param("acc"))) {
                Response r = new Response();
                r.body = StandInServer.readAll(new java.io.FileInputStream(f));
                r.type = java.net.URLConnection.guessContentTypeFromName(f.getName());
                return r;
            }
        }
        return Response.of(404, "no such avatar");
    }

    /** The web pages: EULA, the maker's apps, the app hub, emoji packs and the mobile home page. */
    static Response page(Request req) throws IOException {
        String p = req.path;
        String locale = req.param("locale") == null ? "" : req.param("locale").replace("<", "").replace(">", "");
        if (p.endsWith("eula.php")) {
            File[] texts = StandInServer.list(new File(files(), "eula"), ".html");
            if (texts.length == 0) {
                return Response.html("End user licence agreement", "<p>No licence text is published.</p>");
            }
            File chosen = texts[0];
            for (File f : texts) {
                if (f.getName().startsWith(locale.split("_")[0] + ".")) {
                    chosen = f;
                }
            }
            Response r = Response.text(new String(StandInServer.readAll(new java.io.FileInputStream(chosen)), "UTF-8"));
            r.type = "text/html; charset=UTF-8";
            return r;
        }
        if (p.endsWith("em_emoji_packs.php")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (File f : StandInServer.list(new File(files(), "emoji"), ".apk")) {
                sb.append("<li><a href=\"http://files.example/emoji/").append(StandInServer.esc(f.getName())).append("\">")
                        .append(StandInServer.esc(f.getName())).append("</a> (").append(f.length()).append(" bytes)</li>");
            }
            return Response.html("Emoji packs", sb.append("</ul>").toString());
        }
        StringBuilder sb = new StringBuilder("<ul>");
        for (File f : StandInServer.list(new File(files(), "apps"), ".properties")) {
            Json item = appItem(f, locale);
            sb.append("<li><b>").append(StandInServer.esc((String) item.get("strTitle"))).append("</b> ")
                    .append(StandInServer.esc((String) item.get("strDesc")));
            String apk = (String) item.get("urlAPK");
            if (apk.length() > 0) {
                sb.append(" <a href=\"").append(StandInServer.esc(apk)).append("\">")
                        .append(StandInServer.esc((String) item.get("strLatestVerName"))).append("</a>");
            }
            sb.append("</li>");
        }
        return Response.html(p.endsWith("apphub.php") ? "App hub" : "Apps", sb.append("</ul>").toString());
    }
}
