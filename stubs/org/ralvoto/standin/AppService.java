// Part of the stand-in for the maker's web services (StandInServer): the app service at
// https://auth.example/index.php/tools/em/<call>.php that XmppUtils calls with form fields and
// reads as JSON {"code": "TYPE_...", "message": ..., other fields, "list": [...]}. Done here:
// the cloud-file calls (dav_*), number binding (lookup_number, bind_number), a Ralvoto ID's phone
// (bind_phone, verify_account), the Ralvoto ID behind a number (get_id), the password key
// (get_encrypt_key), user_info and the communities' details (set_acc_ext_info, acc_ext_info,
// remove_acc_ext_info, set_acc_occupants, acc_list, acc_categories, acc_by_geo: the communities
// within 20 km of a point; a community's place is the optional lng/lat that set_acc_ext_info
// stores, which the app never sends: give them in a request of the creator's, e.g.
// .../set_acc_ext_info.php?acc=ID&email=CREATOR&lng=170.5&lat=-45.87), the online avatars that
// Catalogue lists (acc_wallpapers) and the gift shop (gift_list,
// muc_action: the shop admin adds, reprices and removes gifts); what members share (posts,
// comments, profiles, visitors, gifts, friends) is in Community. Other calls answer TYPE_NORESULT.
package org.ralvoto.standin;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Properties;

import org.ralvoto.standin.StandInServer.Json;
import org.ralvoto.standin.StandInServer.Request;
import org.ralvoto.standin.StandInServer.Response;

final class AppService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private AppService() {
    }

    static Json reply(String code, String message) {
        return new Json().put("code", code).put("message", message);
    }

    /** The account name part of a JID ("node@host/resource" gives "node"). */
    static String node(String jid) {
        if (jid == null) {
            return "";
        }
        int at = jid.indexOf('@');
        String n = at >= 0 ? jid.substring(0, at) : jid;
        int slash = n.indexOf('/');
        return slash >= 0 ? n.substring(0, slash) : n;
    }

    static Response handle(Request req, String call) throws IOException {
        Json r;
        if (call.equals("dav_info")) {
            r = davInfo(req);
        } else if (call.equals("dav_target")) {
            r = davTarget(req);
        } else if (call.equals("dav_notify")) {
            r = davNotify(req);
        } else if (call.equals("dav_token")) {
            r = davToken(req);
        } else if (call.equals("dav_files")) {
            r = davFiles(req);
        } else if (call.equals("dav_delete") || call.equals("dav_rename") || call.equals("dav_password")) {
            r = davChange(req, call);
        } else if (call.equals("get_id")) {
            r = ralvotoId(req.param("number"));
        } else if (call.equals("lookup_number") || call.equals("bind_number")) {
            r = number(req, call.equals("bind_number"));
        } else if (call.equals("bind_phone") || call.equals("verify_account")) {
            r = phone(req, call.equals("bind_phone"));
        } else if (call.equals("get_encrypt_key")) {
            r = encryptKey(req);
        } else if (call.equals("user_info")) {
            r = userInfo(req);
        } else if (call.equals("set_acc_ext_info") || call.equals("acc_ext_info") || call.equals("remove_acc_ext_info")
                || call.equals("set_acc_occupants")) {
            r = community(req, call);
        } else if (call.equals("acc_list")) {
            r = communities(req);
        } else if (call.equals("acc_by_geo")) {
            r = communitiesNear(req);
        } else if (call.equals("acc_categories")) {
            r = categories(req);
        } else if (call.equals("acc_wallpapers")) {
            r = reply("TYPE_OK", null).put("wallpapers_json", Catalogue.avatars());
        } else if (call.equals("gift_list")) {
            r = gifts();
        } else if (call.equals("muc_action")) {
            r = giftAction(req);
        } else {
            r = Community.handle(req, call);
        }
        if (r == null) {
            r = reply("TYPE_NORESULT", "the stand-in service has no call " + call);
        }
        return Response.json(r);
    }

    static Json davInfo(Request req) {
        String user = node(req.param("jid"));
        if (user.length() == 0) {
            return reply("TYPE_ERROR", "no user");
        }
        return reply("TYPE_OK", null).put("fqdn", StandInServer.DAV_HOST).put("userid", user)
                .put("uri", "https://" + StandInServer.DAV_HOST + "/dav/" + user + "/");
    }

    static long usedSpace(String user, boolean permanentOnly) {
        long used = 0;
        for (File f : StandInServer.list(CloudFiles.userDir(user), ".properties")) {
            Properties p = StandInServer.load(f);
            if (!permanentOnly || "1".equals(p.getProperty("is_permanent"))) {
                String digest = f.getName().substring(0, f.getName().length() - ".properties".length());
                used += CloudFiles.blob(user, digest).length();
            }
        }
        return used;
    }

    static boolean full(Request req) {
        return "1".equals(req.param("full"));
    }

    /** Where an upload goes: a file with the same content is not sent again, a partial one goes on. */
    static synchronized Json davTarget(Request req) throws IOException {
        String user = req.param("userid");
        String digest = req.param("digest");
        String name = req.param("filename");
        long size;
        try {
            size = Long.parseLong(req.param("size"));
        } catch (Exception e) {
            return reply("TYPE_ERROR", "no size");
        }
        if (user == null || user.length() == 0 || digest == null || !digest.matches("[0-9a-f]{64}") || name == null) {
            return reply("TYPE_ERROR", "user, digest and file name are needed");
        }
        if (size > (full(req) ? StandInServer.FULL_FILE_LIMIT : StandInServer.FILE_LIMIT)) {
            return reply("TYPE_EXCEED_FILESIZE", "file too large");
        }
        File record = CloudFiles.record(user, digest);
        Properties p = StandInServer.load(record);
        File blob = CloudFiles.blob(user, digest);
        String path = digest + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        if ("finished".equals(p.getProperty("status"))) {
            return reply("TYPE_DAV_EXISTFILE", CloudFiles.accessUrl(digest))
                    .put("xmpp_dav_remote_filesize", String.valueOf(blob.length()))
                    .put("xmpp_file_accesspasswd", p.getProperty("access_passwd", ""));
        }
        if (usedSpace(user, false) - blob.length() + size > (full(req) ? StandInServer.FULL_QUOTA : StandInServer.QUOTA)) {
            return reply("TYPE_EXCEED_SPACEQUOTA", "no space left");
        }
        String tail = req.param("tail");
        p.setProperty("file_name", name);
        p.setProperty("file_size", String.valueOf(size));
        p.setProperty("status", "incomplete");
        p.setProperty("access_passwd", tail != null && tail.length() > 0 ? tail : "0000");
        p.setProperty("is_permanent", full(req) ? "1" : "0");
        if (p.getProperty("created") == null) {
            p.setProperty("created", StandInServer.now());
        }
        StandInServer.save(record, p);
        if (blob.length() > 0) {
            return reply("TYPE_DAV_INCOMPLETEFILE", null).put("xmpp_dav_remote_filesize", String.valueOf(blob.length()))
                    .put("xmpp_dav_remote_filepath", path);
        }
        return reply("TYPE_DAV_NEWFILE", null).put("xmpp_dav_remote_filepath", path);
    }

    /** Upload done: the stored bytes must be the whole file with the announced digest. */
    static synchronized Json davNotify(Request req) throws IOException {
        String user = req.param("to");
        String digest = req.param("digest");
        if (user == null || digest == null || !digest.matches("[0-9a-f]{64}")) {
            return reply("TYPE_ERROR", "user and digest are needed");
        }
        File record = CloudFiles.record(user, digest);
        File blob = CloudFiles.blob(user, digest);
        if (!record.exists() || !blob.exists()) {
            return reply("TYPE_ERROR", "nothing uploaded");
        }
        Properties p = StandInServer.load(record);
        if (!String.valueOf(blob.length()).equals(req.param("size")) || !digest.equals(CloudFiles.sha256(blob))) {
            return reply("TYPE_DAV_INCOMPLETEFILE", "upload incomplete").put("xmpp_dav_remote_filesize",
                    String.valueOf(blob.length()));
        }
        p.setProperty("status", "finished");
        p.setProperty("file_type", CloudFiles.mimeOf(p.getProperty("file_name")));
        p.setProperty("last_access_time", StandInServer.now());
        StandInServer.save(record, p);
        return reply("TYPE_OK", CloudFiles.accessUrl(digest))
                .put("xmpp_file_accesspasswd", p.getProperty("access_passwd", ""))
                .put("xmpp_dav_remote_filetype", p.getProperty("file_type"));
    }

    static Json davToken(Request req) {
        String uri = req.param("uri");
        String digest = uri == null ? "" : uri.substring(uri.lastIndexOf('/') + 1);
        File[] users = new File(StandInServer.dir, "dav").listFiles();
        if (users != null) {
            for (File u : users) {
                File record = new File(u, digest + ".properties");
                if (record.exists()) {
                    Properties p = StandInServer.load(record);
                    // the message is the file's name, whose ending tells its kind
                    return reply("TYPE_OK", p.getProperty("file_name")).put("xmpp_dav_remote_filetype", p.getProperty("file_type"))
                            .put("xmpp_dav_remote_filename", p.getProperty("file_name"))
                            .put("xmpp_dav_remote_filesize", p.getProperty("file_size", "0"))
                            .put("xmpp_dav_remote_filedigest", digest);
                }
            }
        }
        return reply("TYPE_NORESULT", "no such file");
    }

    /** The user's files, each as a JSON text under its digest, with the space used and allowed. */
    static Json davFiles(Request req) {
        String user = req.param("userid");
        if (user == null || user.length() == 0) {
            return reply("TYPE_ERROR", "no user");
        }
        Json r = reply("TYPE_OK", null)
                .put("xmpp_dav_remote_total_filesize", String.valueOf(usedSpace(user, false)))
                .put("xmpp_dav_remote_quota", String.valueOf(full(req) ? StandInServer.FULL_QUOTA : StandInServer.QUOTA))
                .put("xmpp_dav_remote_total_perm_filesize", String.valueOf(usedSpace(user, true)))
                .put("xmpp_dav_remote_perm_quota", String.valueOf(full(req) ? StandInServer.FULL_QUOTA : 0));
        for (File f : StandInServer.list(CloudFiles.userDir(user), ".properties")) {
            Properties p = StandInServer.load(f);
            String digest = f.getName().substring(0, f.getName().length() - ".properties".length());
            Json file = new Json().put("file_digest", digest).put("file_name", p.getProperty("file_name", ""))
                    .put("file_size", Long.valueOf(p.getProperty("file_size", "0")))
                    .put("remote_file_size", Long.valueOf(CloudFiles.blob(user, digest).length()))
                    .put("is_permanent", Integer.valueOf(p.getProperty("is_permanent", "0")))
                    .put("last_access_time", p.getProperty("last_access_time", p.getProperty("created", "")))
                    .put("public_access_count", Integer.valueOf(p.getProperty("public_access_count", "0")))
                    .put("target_path", digest + "/" + p.getProperty("file_name", ""))
                    .put("access_passwd", p.getProperty("access_passwd", ""))
                    .put("access_url", CloudFiles.accessUrl(digest))
                    .put("status", p.getProperty("status", "error"))
                    .put("file_type", p.getProperty("file_type", CloudFiles.mimeOf(p.getProperty("file_name"))))
                    .put("thumbnail_in_base64", "");
            r.put(digest, file.toString());
        }
        return r;
    }

    /**
     * Delete, rename or new access password of one file; the file's access password must be right
     * (every caller sends the file's accessPasswd).
     */
    static synchronized Json davChange(Request req, String call) throws IOException {
        String user = req.param("userid");
        String digest = req.param("digest");
        File record = user == null || digest == null ? null : CloudFiles.record(user, digest);
        if (record == null || !record.exists()) {
            return reply("TYPE_NORESULT", "no such file");
        }
        Properties p = StandInServer.load(record);
        if (!p.getProperty("access_passwd", "").equals(req.param("passwd"))) {
            return reply("TYPE_ERROR", "wrong access password");
        }
        if (call.equals("dav_password")) {
            p.setProperty("access_passwd", req.param("name") == null ? "" : req.param("name"));
            StandInServer.save(record, p);
            return reply("TYPE_OK", null);
        }
        if (call.equals("dav_delete")) {
            CloudFiles.blob(user, digest).delete();
            record.delete();
            return reply("TYPE_OK", null);
        }
        String name = req.param("name");
        if (name == null || name.trim().length() == 0) {
            return reply("TYPE_ERROR", "no name");
        }
        // The app sends the new name without the extension and keeps the old one (RenameFileRunnable).
        String old = p.getProperty("file_name", "");
        int dot = old.lastIndexOf('.');
        p.setProperty("file_name", name.trim() + (dot > 0 ? old.substring(dot) : ""));
        StandInServer.save(record, p);
        return reply("TYPE_OK", null);
    }

    /** The phone number bound to an account on a device (key); binding stores it. */
    static synchronized Json number(Request req, boolean bind) throws IOException {
        String key = req.param("key");
        String auth = req.param("auth");
        if (key == null || key.length() == 0 || auth == null || auth.length() == 0) {
            return reply("TYPE_ERROR", "key and account are needed");
        }
        File f = new File(new File(StandInServer.dir, "numbers"), StandInServer.md5(auth.toLowerCase()) + ".properties");
        Properties p = StandInServer.load(f);
        if (bind) {
            String owner = req.param("owner");
            if (owner == null || owner.length() == 0) {
                return reply("TYPE_ERROR", "no number");
            }
            p.setProperty(key, owner);
            StandInServer.save(f, p);
        }
        Json r = reply("TYPE_OK", null);
        if (p.getProperty(key) != null) {
            r.put(key, p.getProperty(key));
        }
        return r;
    }

    /** The service's robot and assistant numbers (the Me page rows) and their accounts. */
    private static final String[][] SERVICE_NUMBERS = { { "+0123456", "xmppmaster" },
            { "+012345601", "assistant.note" }, { "+012345602", "assistant.diary" },
            { "+012345603", "assistant.balance" } };

    /** get_id: the Ralvoto ID behind a number as {id: client}, a service number or the account that bound it. */
    static Json ralvotoId(String number) throws IOException {
        for (int i = 0; i < SERVICE_NUMBERS.length; i++) {
            if (SERVICE_NUMBERS[i][0].equals(number)) {
                return new Json().put("code", "TYPE_OK").put(SERVICE_NUMBERS[i][1], "service");
            }
        }
        File[] files = new File(StandInServer.dir, "accounts").listFiles();
        for (int i = 0; number != null && files != null && i < files.length; i++) {
            Properties account = StandInServer.load(files[i]);
            if (number.equals(account.getProperty("phone"))) {
                return new Json().put("code", "TYPE_OK").put(account.getProperty("userID"), "phone");
            }
        }
        return reply("TYPE_ERROR", "no Ralvoto ID has this number");
    }

    /** Checks a Ralvoto ID's password; binding also stores the phone number (code) on the account. */
    static synchronized Json phone(Request req, boolean bind) throws IOException {
        Properties account = StandInServer.Accounts.find(req.param("account"));
        String password = bind ? req.param("number") : req.param("password");
        if (!StandInServer.Accounts.checkPassword(account, password)) {
            return reply("TYPE_ERROR", "unknown account or wrong password");
        }
        if (bind) {
            String phone = req.param("code");
            if (phone == null || phone.length() == 0) {
                return reply("TYPE_ERROR", "no number");
            }
            account.setProperty("phone", phone);
            StandInServer.save(StandInServer.Accounts.fileOf(account.getProperty("userID")), account);
        }
        return reply("TYPE_OK", null);
    }

    /** A key of the account's own, made on first request; only with the account's password. */
    static synchronized Json encryptKey(Request req) throws IOException {
        String user = req.param("user");
        String password = req.param("password");
        if (user == null || user.length() == 0) {
            return reply("TYPE_ERROR", "no user");
        }
        Properties account = StandInServer.Accounts.find(user);
        boolean ok = account != null ? StandInServer.Accounts.checkPassword(account, password)
                : CloudFiles.authorized(node(user), password);
        if (!ok) {
            return reply("TYPE_ERROR", "wrong password");
        }
        File f = new File(new File(StandInServer.dir, "keys"), StandInServer.md5(user.toLowerCase()) + ".properties");
        Properties p = StandInServer.load(f);
        if (p.getProperty("key") == null) {
            byte[] key = new byte[16];
            RANDOM.nextBytes(key);
            p.setProperty("key", StandInServer.hex(key));
            StandInServer.save(f, p);
        }
        return reply("TYPE_OK", null).put("key", p.getProperty("key"));
    }

    /** The account that may remove any community (AllCommunitiesActivity's delete menu). */
    static final String COMMUNITY_ADMIN = "admin@server.example";

    static File communityFile(String acc) {
        return new File(new File(StandInServer.dir, "communities"), StandInServer.md5(acc.toLowerCase()) + ".properties");
    }

    /** A community's name, icon and subject as its creator set them, with its member and visitor counts. */
    static synchronized Json community(Request req, String call) throws IOException {
        String acc = req.param("acc");
        if (acc == null || acc.length() == 0) {
            return reply("TYPE_ERROR", "no community");
        }
        File f = communityFile(acc);
        Properties p = StandInServer.load(f);
        if (call.equals("set_acc_ext_info")) {
            String creator = p.getProperty("creator");
            String email = req.param("email");
            if (creator != null && !creator.equalsIgnoreCase(email)) {
                return reply("TYPE_ERROR", "only the creator may change the community");
            }
            p.setProperty("id", acc);
            p.setProperty("creator", email == null ? "" : email);
            String[] fields = { "name", "icon", "subject", "lng", "lat" };
            for (String field : fields) {
                if (req.param(field) != null) {
                    p.setProperty(field, req.param(field));
                }
            }
            if (p.getProperty("created") == null) {
                p.setProperty("created", StandInServer.now());
            }
            StandInServer.save(f, p);
            return reply("TYPE_OK", null);
        }
        if (!f.exists()) {
            return reply("TYPE_NORESULT", "no such community");
        }
        if (call.equals("remove_acc_ext_info")) {
            // AccDeleteManager sends the device id as login and the signed-in account as token;
            // the creator or the communities' admin may remove one.
            String account = req.param("token");
            if (!p.getProperty("creator", "").equalsIgnoreCase(account) && !COMMUNITY_ADMIN.equalsIgnoreCase(account)) {
                return reply("TYPE_ERROR", "only the creator may remove the community");
            }
            f.delete();
            return reply("TYPE_OK", null);
        }
        if (call.equals("set_acc_occupants")) {
            try {
                p.setProperty("occupants", String.valueOf(Integer.parseInt(req.param("count"))));
            } catch (NumberFormatException e) {
                return reply("TYPE_ERROR", "no count");
            }
            StandInServer.save(f, p);
            return reply("TYPE_OK", null);
        }
        String client = req.param("client");
        if (client != null && client.length() > 0 && p.getProperty("visitor." + StandInServer.md5(client)) == null) {
            p.setProperty("visitor." + StandInServer.md5(client), StandInServer.now());
            StandInServer.save(f, p);
        }
        int visitors = 0;
        for (Object key : p.keySet()) {
            if (((String) key).startsWith("visitor.")) {
                visitors++;
            }
        }
        return reply("TYPE_OK", p.getProperty("icon", "")).put("xmpp_acc_id", acc).put("xmpp_acc_desc", p.getProperty("subject", ""))
                .put("xmpp_acc_displayname", p.getProperty("name", acc))
                .put("xmpp_acc_occupantcounts", p.getProperty("occupants", "0"))
                .put("xmpp_acc_usercounts", String.valueOf(visitors));
    }

    /** The communities of a language (their ids begin with it, e.g. "en-..."), or all without one. */
    static Json communities(Request req) {
        String category = req.param("category");
        java.util.List list = new java.util.ArrayList();
        for (File f : StandInServer.list(new File(StandInServer.dir, "communities"), ".properties")) {
            Properties p = StandInServer.load(f);
            String id = p.getProperty("id", "");
            if (category != null && category.length() > 0 && !id.startsWith(category + "-")) {
                continue;
            }
            list.add(new Json().put("id", id).put("name", p.getProperty("name", id)).put("subject", p.getProperty("subject", ""))
                    .put("occupants", p.getProperty("occupants", "0")).put("icon", p.getProperty("icon", ""))
                    .put("creator", p.getProperty("creator", "")).put("flags", "0"));
        }
        return reply("TYPE_OK", null).put("more", "0").put("list", list);
    }

    /** How far from the given point (km) a community counts as near for acc_by_geo. */
    static final double NEAR_KM = 20;

    /** The communities with a place within NEAR_KM of lng/lat, as the local-community chooser reads them. */
    static Json communitiesNear(Request req) {
        double lng, lat;
        try {
            lng = Math.toRadians(Double.parseDouble(req.param("lng")));
            lat = Math.toRadians(Double.parseDouble(req.param("lat")));
        } catch (RuntimeException e) {
            return reply("TYPE_ERROR", "no place");
        }
        java.util.List list = new java.util.ArrayList();
        for (File f : StandInServer.list(new File(StandInServer.dir, "communities"), ".properties")) {
            Properties p = StandInServer.load(f);
            double cLng, cLat;
            try {
                cLng = Math.toRadians(Double.parseDouble(p.getProperty("lng")));
                cLat = Math.toRadians(Double.parseDouble(p.getProperty("lat")));
            } catch (RuntimeException e) {
                continue;
            }
            // great-circle distance (haversine), earth radius 6371 km
            double h = Math.pow(Math.sin((cLat - lat) / 2), 2) + Math.cos(lat) * Math.cos(cLat) * Math.pow(Math.sin((cLng - lng) / 2), 2);
            if (2 * 6371 * Math.asin(Math.sqrt(h)) <= NEAR_KM) {
                String id = p.getProperty("id", "");
                list.add(new Json().put("xmpp_mucroomid", id).put("xmpp_mucroomname", p.getProperty("name", id))
                        .put("xmpp_mucroomsubject", p.getProperty("subject", "")));
            }
        }
        if (list.isEmpty()) {
            return reply("TYPE_NORESULT", "no community near");
        }
        return reply("TYPE_OK", null).put("list", list);
    }

    /** The names of the community categories in a language, as published on files.example. */
    static Json categories(Request req) {
        String lang = req.param("lang") == null ? "" : req.param("lang");
        File folder = new File(Catalogue.files(), "categories");
        File f = new File(folder, lang + ".properties");
        if (!f.exists()) {
            f = new File(folder, "default.properties");
        }
        if (!f.exists()) {
            return reply("TYPE_NORESULT", "no categories published");
        }
        Json r = reply("TYPE_OK", null);
        Properties p = StandInServer.load(f);
        for (Object key : p.keySet()) {
            r.put((String) key, p.getProperty((String) key));
        }
        return r;
    }

    /** Records a user's answer to a notice (the action link it carries). */
    static synchronized Json userInfo(Request req) throws IOException {
        String user = node(req.param("jid"));
        String address = req.param("address");
        if (user.length() == 0 || address == null || address.length() == 0) {
            return reply("TYPE_ERROR", "user and answer are needed");
        }
        File f = new File(new File(StandInServer.dir, "answers"), user.toLowerCase() + ".properties");
        Properties p = StandInServer.load(f);
        p.setProperty(String.valueOf(System.currentTimeMillis()), address);
        StandInServer.save(f, p);
        return reply("TYPE_OK", null);
    }

    /** The account that may edit the gift shop (MessageTasks.isAdmin). */
    static final String SHOP_ADMIN = "xmppadm@chat.example";

    static File giftFolder() {
        return new File(StandInServer.dir, "gifts");
    }

    /** The gifts of the shop, each with its price and how many were given. */
    static Json gifts() {
        java.util.List list = new java.util.ArrayList();
        for (File f : StandInServer.list(giftFolder(), ".properties")) {
            Properties p = StandInServer.load(f);
            list.add(new Json().put("gift_id", p.getProperty("gift_id")).put("name", p.getProperty("emoji"))
                    .put("icon", p.getProperty("emoji")).put("emoji", p.getProperty("emoji"))
                    .put("price", p.getProperty("price")).put("count", p.getProperty("count", "0"))
                    .put("sold", p.getProperty("sold", "0")));
        }
        return reply("TYPE_OK", null).put("list", list);
    }

    /** Adds (arg: emoji, request: price), reprices (arg: gift id, request: price) or removes a gift. */
    static synchronized Json giftAction(Request req) throws IOException {
        if (!SHOP_ADMIN.equalsIgnoreCase(req.param("account"))) {
            return reply("TYPE_ERROR", "only the shop admin may edit gifts");
        }
        String action = req.param("action");
        String arg = req.param("arg");
        int price;
        try {
            price = Integer.parseInt(req.param("request"));
        } catch (NumberFormatException e) {
            return reply("TYPE_ERROR", "no price");
        }
        if (arg == null || arg.length() == 0 || price < 0) {
            return reply("TYPE_ERROR", "no gift");
        }
        if ("add".equals(action)) {
            String id = String.valueOf(System.currentTimeMillis()) + RANDOM.nextInt(1000);
            Properties p = new Properties();
            p.setProperty("gift_id", id);
            p.setProperty("emoji", arg);
            p.setProperty("price", String.valueOf(price));
            StandInServer.save(new File(giftFolder(), id + ".properties"), p);
            return reply("TYPE_OK", null).put("gift_id", id);
        }
        File f = new File(giftFolder(), arg.replaceAll("[^0-9A-Za-z]", "") + ".properties");
        if (!f.exists()) {
            return reply("TYPE_NORESULT", "no such gift");
        }
        if ("remove".equals(action)) {
            f.delete();
            return reply("TYPE_OK", null);
        }
        if ("modify".equals(action)) {
            Properties p = StandInServer.load(f);
            p.setProperty("price", String.valueOf(price));
            StandInServer.save(f, p);
            return reply("TYPE_OK", null);
        }
        return reply("TYPE_ERROR", "unknown action " + action);
    }
}
