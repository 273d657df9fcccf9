// Stand-in for the maker's web services, which are not reachable here: register and login checks
// (www.guide.example/.../cm/*), the guide, notifications, update check, crash upload, profile and
// coins, the web pages (apps, app hub, emoji packs, EULA, register), the app-service calls of
// XmppUtils (auth.example/.../em/*.php), WebDAV cloud files (dav1.messenger.example), the download
// host files.example, the carrier's MMSC (mmsc.example, Mmsc) and the translator. One HTTP (80)
// and HTTPS (443) server for every host name of stubs/hosts; the answers are worked out from what
// was sent and stored before (data folder target/standin, or -Dstandin.dir). The HTTPS
// certificate is made with keytool on first start.
// In-process: StandInServer.start(); command line: java org.ralvoto.standin.StandInServer.
package org.ralvoto.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.util.StringUtils;

public final class StandInServer {

    /** Host names on the certificate: every https host the app's code names. */
    static final String[] HTTPS_HOSTS = { "www.guide.example", "auth.example", "auth.vendor.example",
            "auth.service.example", "www.app-vendor.example", "www.vendor.example", "www.apphub.example",
            "www.appmaker.example", "ua.appmaker.example", "www.emoji-packs.example", "*.messenger.example",
            "datamarket.accesscontrol.windows.net", "localhost" };

    static final String STORE_PASSWORD = "standin";
    static final String DAV_HOST = "dav1.messenger.example";
    static final long FILE_LIMIT = 10L * 1024 * 1024;
    static final long FULL_FILE_LIMIT = 100L * 1024 * 1024;
    static final long QUOTA = 100L * 1024 * 1024;
    static final long FULL_QUOTA = 1024L * 1024 * 1024;

    private static HttpServer http;
    private static HttpsServer https;
    static File dir;

    private StandInServer() {
    }

    /**
     * Starts the servers once for the process; later calls do nothing. Call it before the first
     * https request of the process: it makes the key and trust store on first use.
     */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        dir = new File(System.getProperty("standin.dir", "target/standin")).getAbsoluteFile();
        dir.mkdirs();
        publish(new File(System.getProperty("standin.seed", "stubs/standin-files")), Catalogue.files());
        // the communities the maker's service holds for every user, one record each, when the store lacks them
        for (File f : list(new File(System.getProperty("standin.communities", "stubs/standin-communities")), ".properties")) {
            Properties p = load(f);
            if (!AppService.communityFile(p.getProperty("id")).exists()) {
                save(AppService.communityFile(p.getProperty("id")), p);
            }
        }
        SSLContext ssl;
        try {
            ssl = sslContext();
        } catch (Exception e) {
            throw new IOException("Cannot make the https key: " + e, e);
        }
        HttpHandler handler = new Dispatcher();
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.http.port", 80).intValue()), 50);
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("standin.https.port", 443).intValue()), 50);
        } catch (BindException e) {
            // another stand-in (e.g. one started from the command line) serves these ports
            System.err.println("Stand-in web services: ports in use, using the running one (" + e.getMessage() + ")");
            if (http != null) {
                http.stop(0);
            }
            http = null;
            return;
        }
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        KeyServer.start(handler);
    }

    /** Copies the published catalogue (apps and texts the maker offers) into the store when missing. */
    static void publish(File from, File to) throws IOException {
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                publish(f, target);
            } else if (!target.exists()) {
                to.mkdirs();
                FileOutputStream out = new FileOutputStream(target);
                try {
                    out.write(readAll(new FileInputStream(f)));
                } finally {
                    out.close();
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stand-in web services on ports " + http.getAddress().getPort() + " and "
                + https.getAddress().getPort() + ", data in " + dir);
        Thread.currentThread().join();
    }

    /** The server's key: target/standin/standin.p12, made with keytool when missing, with its trust store. */
    static SSLContext sslContext() throws Exception {
        File keys = new File(dir, "standin.p12");
        File trust = new File(dir, "truststore.p12");
        if (!keys.exists() || !trust.exists()) {
            keys.delete();
            trust.delete();
            StringBuilder san = new StringBuilder("SAN=");
            for (int i = 0; i < HTTPS_HOSTS.length; i++) {
                san.append(i > 0 ? "," : "").append("dns:").append(HTTPS_HOSTS[i]);
            }
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            File cert = new File(dir, "standin.crt");
            run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity",
                    "3650", "-dname", "CN=Stand-in web services", "-ext", san.toString(), "-keystore",
                    keys.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            run(keytool, "-exportcert", "-alias", "standin", "-keystore", keys.getPath(), "-storepass",
                    STORE_PASSWORD, "-file", cert.getPath());
            run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore",
                    trust.getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keys);
        try {
            ks.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, new SecureRandom());
        return ctx;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(readAll(p.getInputStream()), "UTF-8");
        if (p.waitFor() != 0) {
            throw new IOException(command[1] + " failed: " + out);
        }
    }

    // ------------------------------------------------------------------ plumbing

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static final class Request {
        HttpExchange exchange;
        String host;
        String method;
        String path;
        String query;
        byte[] body;
        Map params = new LinkedHashMap();

        String param(String name) {
            return (String) params.get(name);
        }

        String bodyText() {
            try {
                return new String(body, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final class Response {
        int status = 200;
        String type = "text/plain; charset=UTF-8";
        byte[] body = new byte[0];
        Map headers = new HashMap();

        static Response text(String text) {
            Response r = new Response();
            try {
                r.body = text.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return r;
        }

        static Response of(int status, String text) {
            Response r = text(text);
            r.status = status;
            return r;
        }

        static Response json(Json json) {
            Response r = text(json.toString());
            r.type = "application/json; charset=UTF-8";
            return r;
        }

        static Response html(String title, String body) {
            Response r = text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>");
            r.type = "text/html; charset=UTF-8";
            return r;
        }
    }

    /** Form and query values; values that are not proper URL encoding are kept as sent. */
    static void parseForm(String text, Map into) {
        if (text == null || text.length() == 0) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            while (value.startsWith("=")) {
                value = value.substring(1);
            }
            into.put(decode(name), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static final class Dispatcher implements HttpHandler {
        public void handle(HttpExchange exchange) throws IOException {
            Response response;
            try {
                Request req = new Request();
                req.exchange = exchange;
                String host = exchange.getRequestHeaders().getFirst("Host");
                req.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.US);
                req.method = exchange.getRequestMethod();
                req.path = exchange.getRequestURI().getRawPath();
                req.query = exchange.getRequestURI().getRawQuery();
                req.body = readAll(exchange.getRequestBody());
                parseForm(req.query, req.params);
                String ct = exchange.getRequestHeaders().getFirst("Content-Type");
                if ("POST".equals(req.method) && (ct == null || ct.startsWith("application/x-www-form-urlencoded"))) {
                    parseForm(req.bodyText(), req.params);
                }
                response = route(req);
            } catch (Exception e) {
                e.printStackTrace();
                response = Response.of(500, "error: " + e);
            }
            for (Iterator it = response.headers.entrySet().iterator(); it.hasNext();) {
                Map.Entry h = (Map.Entry) it.next();
                exchange.getResponseHeaders().set((String) h.getKey(), (String) h.getValue());
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(response.status, head || response.body.length == 0 ? -1 : response.body.length);
            if (!head && response.body.length > 0) {
                OutputStream out = exchange.getResponseBody();
                out.write(response.body);
                out.close();
            }
            exchange.close();
        }
    }

    static Response route(Request req) throws Exception {
        String p = req.path;
        if (req.host.startsWith("dav") && req.host.endsWith(".messenger.example")) {
            return CloudFiles.handle(req);
        }
        if (req.host.equals("files.example")) {
            return Downloads.handle(req);
        }
        if (req.host.equals("mmsc.example")) {
            return Mmsc.handle(req);
        }
        if (req.host.equals("keyserver.example")) {
            return KeyServer.handle(req);
        }
        if (req.host.equals("share.example")) {
            Response r = Response.of(302, "");
            r.headers.put("Location", "http://files.example/apks/messages7-latest.apk");
            return r;
        }
        if (p.startsWith("/index.php/tools/cm/")) {
            return Accounts.handle(req, p.substring("/index.php/tools/cm/".length()));
        }
        if (p.equals("/index.php/tools/em/acc_avatar.php")) {
            return Catalogue.avatar(req);
        }
        if (p.startsWith("/index.php/tools/em/")) {
            return AppService.handle(req, p.substring("/index.php/tools/em/".length()).replace(".php", ""));
        }
        if (p.equals("/index.php/tools/ec/get_user_profile.php")) {
            return Accounts.profile(req);
        }
        if (p.equals("/index.php/tools/fetch_guide.php")) {
            return Catalogue.guide(req);
        }
        if (p.equals("/index.php/tools/fetch_notifications_v5.php")) {
            return Catalogue.notifications(req);
        }
        if (p.equals("/index.php/tools/latest_version.php")) {
            return Catalogue.latestVersion(req);
        }
        if (p.equals("/index.php/tools/ci.php")) {
            return Catalogue.crashReport(req);
        }
        if (p.equals("/index.php/tools/register.php")) {
            return Accounts.registerPage(req);
        }
        if (p.equals("/index.php/tools/license.php")) {
            return Response.html("Licence", "<p>No licence can be issued here.</p>");
        }
        if (p.equals("/index.php/tools/eula.php") || p.equals("/index.php/tools/apps.php")
                || p.equals("/index.php/tools/apphub.php") || p.equals("/index.php/tools/em_emoji_packs.php")
                || p.equals("/") && (req.host.startsWith("m."))) {
            return Catalogue.page(req);
        }
        if (req.host.equals("datamarket.accesscontrol.windows.net") || req.host.equals("api.microsofttranslator.com")) {
            return Translator.handle(req);
        }
        return Response.of(404, "no such page: " + req.host + p);
    }

    // ------------------------------------------------------------------ small JSON writer

    /** Writes one JSON object; values are strings, numbers, booleans, nested Json or lists of Json. */
    static final class Json {
        private final Map values = new LinkedHashMap();

        Json put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        Object get(String key) {
            return values.get(key);
        }

        public String toString() {
            StringBuilder sb = new StringBuilder("{");
            for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                if (sb.length() > 1) {
                    sb.append(',');
                }
                sb.append(quote((String) e.getKey())).append(':').append(value(e.getValue()));
            }
            return sb.append('}').toString();
        }

        static String value(Object v) {
            if (v == null) {
                return "null";
            }
            if (v instanceof Number || v instanceof Boolean || v instanceof Json) {
                return v.toString();
            }
            if (v instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object o : (List) v) {
                    if (sb.length() > 1) {
                        sb.append(',');
                    }
                    sb.append(value(o));
                }
                return sb.append(']').toString();
            }
            return quote(v.toString());
        }

        static String quote(String s) {
            StringBuilder sb = new StringBuilder("\"");
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"':
                        sb.append("\\\"");
                        break;
                    case '\\':
                        sb.append("\\\\");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\t':
                        sb.append("\\t");
                        break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", Integer.valueOf(c)));
                        } else {
                            sb.append(c);
                        }
                }
            }
            return sb.append('"').toString();
        }
    }

    // ------------------------------------------------------------------ stored records

    static synchronized Properties load(File f) {
        Properties p = new Properties();
        if (f.exists()) {
            try {
                FileInputStream in = new FileInputStream(f);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return p;
    }

    static synchronized void save(File f, Properties p) throws IOException {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    static File[] list(File folder, String suffix) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        List kept = new ArrayList();
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(suffix)) {
                kept.add(f);
            }
        }
        File[] out = (File[]) kept.toArray(new File[kept.size()]);
        Arrays.sort(out);
        return out;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", Integer.valueOf(b & 0xff)));
        }
        return sb.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The time now in GMT, the zone that the app reads the server's times in and turns to the device's zone. */
    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    // ------------------------------------------------------------------ accounts (Ralvoto IDs)

    /** Registered accounts, one properties file each under accounts/, keyed by the lower-cased id. */
    static final class Accounts {
        static File fileOf(String userId) {
            return new File(new File(dir, "accounts"), md5(userId.trim().toLowerCase(Locale.US)) + ".properties");
        }

        static Properties find(String userId) {
            if (userId == null || userId.trim().length() == 0) {
                return null;
            }
            File f = fileOf(userId);
            return f.exists() ? load(f) : null;
        }

        static Properties findByNode(String node) {
            for (File f : list(new File(dir, "accounts"), ".properties")) {
                Properties p = load(f);
                if (node.equalsIgnoreCase(p.getProperty("xmppNode"))) {
                    return p;
                }
            }
            return null;
        }

        static boolean checkPassword(Properties account, String hashedPasswd) {
            return account != null && hashedPasswd != null
                    && hashedPasswd.equalsIgnoreCase(account.getProperty("hashedPasswd"));
        }

        static Response handle(Request req, String call) throws IOException {
            if (call.equals("check_registration.php")) {
                String clientId = req.param("clientID");
                if (clientId == null || clientId.length() == 0) {
                    return Response.text("bad");
                }
                for (File f : list(new File(dir, "accounts"), ".properties")) {
                    if (clientId.equals(load(f).getProperty("clientID"))) {
                        return Response.text("registered");
                    }
                }
                return Response.text("none");
            }
            if (call.equals("check_email.php")) {
                String email = req.param("email");
                if (!isEmail(email)) {
                    return Response.text("bad");
                }
                return Response.text(find(email) == null ? "none" : "registered");
            }
            if (call.equals("register_v3.php")) {
                return register(req);
            }
            if (call.equals("check_user.php")) {
                Properties account = find(req.param("userID"));
                if (account == null) {
                    return Response.text("fail:no such user");
                }
                if (!checkPassword(account, req.param("hashedPasswd"))) {
                    return Response.text("fail:wrong password");
                }
                if (req.param("clientID") != null && req.param("clientID").length() > 0) {
                    account.setProperty("clientID", req.param("clientID"));
                    save(fileOf(account.getProperty("userID")), account);
                }
                return Response.text("ok:" + account.getProperty("userID"));
            }
            return Response.of(404, "no such call: " + call);
        }

        static synchronized Response register(Request req) throws IOException {
            String userId = req.param("userID");
            String passwd = req.param("hashedPasswd");
            String nick = req.param("nickName");
            if (!isEmail(userId)) {
                return Response.text("fail:bad email address");
            }
            if (passwd == null || passwd.length() == 0 || nick == null || nick.trim().length() == 0) {
                return Response.text("fail:nickname and password are needed");
            }
            if (find(userId) != null) {
                return Response.text("fail:" + userId + " is registered already");
            }
            Properties account = new Properties();
            account.setProperty("userID", userId.trim());
            account.setProperty("hashedPasswd", passwd);
            account.setProperty("nickName", nick.trim());
            String[] optional = { "clientID", "channelID", "locale", "referrerID" };
            for (String name : optional) {
                if (req.param(name) != null) {
                    account.setProperty(name, req.param(name));
                }
            }
            account.setProperty("registered", now());
            account.setProperty("boughtCoins", "0");
            account.setProperty("giftedCoins", "0");
            account.setProperty("earnedCoins", "0");
            String node = StringUtils.escapeNode(userId.trim().toLowerCase(Locale.US));
            account.setProperty("xmppNode", node);
            String xmpp = Xmpp.createAccount(node, passwd);
            account.setProperty("xmppAccount", xmpp == null ? "made" : "not made: " + xmpp);
            save(fileOf(userId), account);
            return Response.text("ok:" + nick.trim() + ", your Ralvoto ID " + userId.trim() + " is registered.");
        }

        /** Profile and coins of an account; the coins come only from what was earned or given here. */
        static Response profile(Request req) {
            Properties account = find(req.param("userID"));
            Json json = new Json();
            if (account == null || !checkPassword(account, req.param("hashedPasswd"))) {
                return Response.json(json.put("status", "fail").put("message", "unknown user or wrong password"));
            }
            json.put("status", "success").put("userID", account.getProperty("userID"))
                    .put("nickName", account.getProperty("nickName"))
                    .put("registered", account.getProperty("registered"))
                    .put("bought_coins", account.getProperty("boughtCoins", "0"))
                    .put("gifted_coins", account.getProperty("giftedCoins", "0"))
                    .put("earned_coins", account.getProperty("earnedCoins", "0"));
            return Response.json(json);
        }

        static Response registerPage(Request req) throws IOException {
            if ("POST".equals(req.method)) {
                Response r = register(req);
                return Response.html("Register", "<p>" + esc(new String(r.body, "UTF-8")) + "</p>");
            }
            String clientId = req.param("clientID") == null ? "" : req.param("clientID");
            return Response.html("Register a Ralvoto ID", "<form method=\"post\">"
                    + "<input type=\"hidden\" name=\"clientID\" value=\"" + esc(clientId) + "\">"
                    + "<p>E-mail <input name=\"userID\"></p><p>Nickname <input name=\"nickName\"></p>"
                    + "<p>Password hash <input name=\"hashedPasswd\"></p><p><input type=\"submit\"></p></form>");
        }
    }

    // ------------------------------------------------------------------ the XMPP side of an account

    static final class Xmpp {
        static ConnectionConfiguration config() {
            String host = System.getProperty("ralvoto.xmpp.host", "xmpp.example");
            int port = Integer.getInteger("ralvoto.xmpp.port", 5222).intValue();
            String service = System.getProperty("ralvoto.xmpp.service", "xmpp.example");
            ConnectionConfiguration cc = new ConnectionConfiguration(host, port, service);
            cc.setSendPresence(false);
            cc.setRosterLoadedAtLogin(false);
            return cc;
        }

        /** Makes the account by in-band registration; returns null, or why it could not. */
        static String createAccount(String node, String password) {
            XMPPTCPConnection c = new XMPPTCPConnection(config());
            try {
                c.connect();
                AccountManager.getInstance(c).createAccount(node, password);
                return null;
            } catch (Exception e) {
                return String.valueOf(e.getMessage());
            } finally {
                try {
                    c.disconnect();
                } catch (Exception e) {
                }
            }
        }

        /**
         * True when the XMPP server takes the user name and password. One check at a time: two at
         * once bind the same resource, and the server's conflict ends the other login unanswered.
         */
        static synchronized boolean checkLogin(String node, String password) {
            XMPPTCPConnection c = new XMPPTCPConnection(config());
            try {
                c.connect();
                c.login(node, password, "standin");
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                try {
                    c.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }
}
