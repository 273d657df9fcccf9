// Part of the stand-in for the maker's app service (AppService): what the members of a community
// share. Posts and comments (comment_publish, comments_root, comments_top, comment_root,
// comments_sub, comment_modify), the members' profiles (acc_user_geo stores one, muc_profile reads
// it, acc_users lists a community's visitors; ban_user: the creator bans a member, whose account
// acc_user_geo then answers TYPE_BANNED), gifts presented between members (gift_present,
// paid with the sender's coins; occupant_ext_profile lists them) and friend requests
// (friend_request, friendship, friendship_action).
package org.ralvoto.standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.ralvoto.standin.StandInServer.Json;
import org.ralvoto.standin.StandInServer.Request;

final class Community {

    /** The account that may shield, delete and pin in every community (CommentListActivity.isAdmin). */
    static final String ADMIN = "admin@chat.example";

    private Community() {
    }

    static Json handle(Request req, String call) throws IOException {
        if (call.equals("comment_publish")) {
            return publish(req);
        } else if (call.equals("comments_root") || call.equals("comments_top")) {
            return posts(req, call.equals("comments_top"));
        } else if (call.equals("comment_root") || call.equals("comments_sub")) {
            return thread(req, call.equals("comment_root"));
        } else if (call.equals("comment_modify")) {
            return modify(req);
        } else if (call.equals("acc_user_geo")) {
            return saveProfile(req);
        } else if (call.equals("muc_profile")) {
            return profile(req);
        } else if (call.equals("acc_users")) {
            return visitors(req);
        } else if (call.equals("gift_present")) {
            return present(req);
        } else if (call.equals("occupant_ext_profile")) {
            return extProfile(req);
        } else if (call.equals("ban_user")) {
            return ban(req);
        }
        return friends(req, call);
    }

    static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static String room(String jid) {
        return AppService.node(jid).toLowerCase();
    }

    // ------------------------------------------------------------------ posts and comments

    static File commentFile(String acc) {
        return new File(new File(StandInServer.dir, "comments"), StandInServer.md5(room(acc)) + ".properties");
    }

    /** A post (root 0) or a comment on a post or on a comment under it; locked posts take none. */
    static synchronized Json publish(Request req) throws IOException {
        String acc = req.param("acc");
        String occupant = req.param("occupant");
        String content = req.param("content");
        if (acc == null || acc.length() == 0 || occupant == null || occupant.length() == 0 || content == null
                || content.trim().length() == 0) {
            return AppService.reply("TYPE_ERROR", "community, occupant and content are needed");
        }
        File f = commentFile(acc);
        Properties p = StandInServer.load(f);
        int root = toInt(req.param("root"), -1);
        int reply = toInt(req.param("reply"), -1);
        String id = String.valueOf(toInt(p.getProperty("next"), 1));
        if (root == 0) {
            root = Integer.parseInt(id);
            reply = root;
        } else {
            String post = String.valueOf(root);
            if (p.getProperty(post + ".body") == null || !post.equals(p.getProperty(post + ".root"))) {
                return AppService.reply("TYPE_NORESULT", "no such post");
            }
            if (p.getProperty(reply + ".body") == null || !post.equals(p.getProperty(reply + ".root"))) {
                return AppService.reply("TYPE_NORESULT", "no such comment");
            }
            if ("1".equals(p.getProperty(post + ".locked"))) {
                return AppService.reply("TYPE_ERROR", "the post is locked");
            }
        }
        p.setProperty("next", String.valueOf(Integer.parseInt(id) + 1));
        p.setProperty(id + ".root", String.valueOf(root));
        p.setProperty(id + ".reply", String.valueOf(reply));
        p.setProperty(id + ".action", String.valueOf(toInt(req.param("type"), 0)));
        p.setProperty(id + ".body", content);
        p.setProperty(id + ".occupant", occupant);
        p.setProperty(id + ".email", req.param("email") == null ? "" : req.param("email"));
        p.setProperty(id + ".time", StandInServer.now());
        StandInServer.save(f, p);
        return AppService.reply("TYPE_OK", null).put("comment_id", id);
    }

    /** The comment ids of a community in the order written, those with the given root only when one is given. */
    static List ids(Properties p, String root) {
        List ids = new ArrayList();
        int next = toInt(p.getProperty("next"), 1);
        for (int i = 1; i < next; i++) {
            String r = p.getProperty(i + ".root");
            if (r != null && (root == null ? r.equals(String.valueOf(i)) : r.equals(root) && !r.equals(String.valueOf(i)))) {
                ids.add(String.valueOf(i));
            }
        }
        return ids;
    }

    static Json comment(Properties p, String id) {
        int subs = 0;
        int compliments = 0;
        int next = toInt(p.getProperty("next"), 1);
        boolean post = id.equals(p.getProperty(id + ".root"));
        for (int i = 1; i < next; i++) {
            String parent = p.getProperty(i + (post ? ".root" : ".reply"));
            if (parent != null && parent.equals(id) && !id.equals(String.valueOf(i))) {
                subs++;
                if ("1".equals(p.getProperty(i + ".action"))) {
                    compliments++;
                }
            }
        }
        return new Json().put("comment_id", id).put("comment_body", p.getProperty(id + ".body"))
                .put("commented_root_id", Integer.valueOf(p.getProperty(id + ".root")))
                .put("commented_id", Integer.valueOf(p.getProperty(id + ".reply")))
                .put("create_time", p.getProperty(id + ".time")).put("occupant_id", p.getProperty(id + ".occupant"))
                .put("comment_action", String.valueOf(toInt(p.getProperty(id + ".action"), 0)
                        | ("1".equals(p.getProperty(id + ".top")) ? 0x80 : 0))) // 0x80: pinned
                .put("nr_sub_comments", String.valueOf(subs))
                .put("nr_sub_compliments", String.valueOf(compliments));
    }

    /** The posts of a community, newest first, a page (start, count) of them or the pinned ones. */
    static Json posts(Request req, boolean top) {
        Properties p = StandInServer.load(commentFile(String.valueOf(req.param("acc"))));
        List ids = ids(p, null);
        Collections.reverse(ids);
        int start = top ? 0 : Math.max(0, toInt(req.param("start"), 0));
        int count = top ? ids.size() : Math.max(0, toInt(req.param("count"), 20));
        List page = new ArrayList();
        for (int i = start; i < ids.size() && page.size() < count; i++) {
            String id = (String) ids.get(i);
            if (!top || "1".equals(p.getProperty(id + ".top"))) {
                page.add(comment(p, id));
            }
        }
        return AppService.reply("TYPE_OK", null).put("nr_root_comments", String.valueOf(top ? page.size() : ids.size()))
                .put("root_comments", Json.value(page));
    }

    /** One post, or the comments under it (newest first), as JSON text in "content". */
    static Json thread(Request req, boolean rootOnly) {
        Properties p = StandInServer.load(commentFile(String.valueOf(req.param("acc"))));
        String id = String.valueOf(toInt(req.param("comment"), -1));
        if (!id.equals(p.getProperty(id + ".root"))) {
            return AppService.reply("TYPE_NORESULT", "no such post");
        }
        if (rootOnly) {
            return AppService.reply("TYPE_OK", null).put("content", comment(p, id).toString());
        }
        List list = new ArrayList();
        List subs = ids(p, id);
        Collections.reverse(subs);
        for (Object sub : subs) {
            list.add(comment(p, (String) sub));
        }
        return AppService.reply("TYPE_OK", null).put("content", Json.value(list));
    }

    /**
     * Shields or deletes (the body becomes the text sent), pins or locks a post or comment; its
     * writer may shield or delete it, the community's creator and the admin may do all.
     */
    static synchronized Json modify(Request req) throws IOException {
        String acc = String.valueOf(req.param("acc"));
        File f = commentFile(acc);
        Properties p = StandInServer.load(f);
        String id = String.valueOf(toInt(req.param("comment"), -1));
        if (p.getProperty(id + ".body") == null) {
            return AppService.reply("TYPE_NORESULT", "no such comment");
        }
        String email = req.param("email") == null ? "" : req.param("email");
        String action = String.valueOf(req.param("action"));
        String creator = StandInServer.load(AppService.communityFile(room(acc))).getProperty("creator", "");
        boolean manager = email.equalsIgnoreCase(creator) || email.equalsIgnoreCase(ADMIN);
        boolean writer = email.length() > 0 && email.equalsIgnoreCase(p.getProperty(id + ".email"));
        if (action.equals("shield") || action.equals("delete")) {
            if (!manager && !(writer && action.equals("delete"))) {
                return AppService.reply("TYPE_ERROR", "not allowed");
            }
            p.setProperty(id + ".body", req.param("content") == null ? "" : req.param("content"));
        } else if (manager && (action.equals("top") || action.equals("untop"))) {
            p.setProperty(id + ".top", action.equals("top") ? "1" : "0");
        } else if (manager && (action.equals("lock") || action.equals("unlock"))) {
            p.setProperty(id + ".locked", action.equals("lock") ? "1" : "0");
        } else {
            return AppService.reply("TYPE_ERROR", "not allowed");
        }
        StandInServer.save(f, p);
        return AppService.reply("TYPE_OK", null);
    }

    // ------------------------------------------------------------------ members' profiles

    static File profileFolder() {
        return new File(StandInServer.dir, "profiles");
    }

    /** A member's profile in a community, under its md5 id (the room's JID and the occupant id). */
    static synchronized Json saveProfile(Request req) throws IOException {
        String jid = req.param("jid");
        String occupant = req.param("occupant");
        String roomJid = req.param("room");
        if (jid == null || jid.length() == 0 || occupant == null || occupant.length() == 0 || roomJid == null
                || roomJid.length() == 0) {
            return AppService.reply("TYPE_ERROR", "account, community and occupant are needed");
        }
        Properties community = StandInServer.load(AppService.communityFile(room(roomJid)));
        if (community.getProperty("banned." + jid.toLowerCase()) != null) {
            return AppService.reply("TYPE_BANNED", community.getProperty("name", room(roomJid)));
        }
        File f = new File(profileFolder(), StandInServer.md5(roomJid + "/" + occupant) + ".properties");
        Properties p = StandInServer.load(f);
        p.setProperty("muc_jid", roomJid);
        p.setProperty("room", room(roomJid));
        p.setProperty("occupant_id", occupant);
        p.setProperty("account", jid.toLowerCase());
        p.setProperty("device", req.param("device") == null ? "" : req.param("device"));
        String[] fields = { "nickname", "avatar", "age", "mood", "gender", "subscribe_comment" };
        for (String field : fields) {
            if (req.param(field) != null) {
                p.setProperty(field, req.param(field));
            }
        }
        p.setProperty("time", StandInServer.now());
        StandInServer.save(f, p);
        return AppService.reply("TYPE_OK", null);
    }

    static Properties findProfile(String md5) {
        if (md5 == null || !md5.matches("[0-9a-f]{32}")) {
            return null;
        }
        File f = new File(profileFolder(), md5 + ".properties");
        return f.exists() ? StandInServer.load(f) : null;
    }

    /** A profile by md5 id, or by community and occupant id; charm counts the gifts received. */
    static Json profile(Request req) {
        String md5 = req.param("occupant");
        if (md5 == null && req.param("room") != null) {
            md5 = StandInServer.md5(req.param("room") + "/" + req.param("nickname"));
        }
        Properties p = findProfile(md5);
        if (p == null) {
            return AppService.reply("TYPE_NOBODY", "no such member");
        }
        Json r = AppService.reply("TYPE_OK", null);
        String[] fields = { "muc_jid", "occupant_id", "nickname", "avatar", "age", "mood", "gender", "subscribe_comment" };
        for (String field : fields) {
            r.put(field, p.getProperty(field, ""));
        }
        int charm = 0;
        java.util.Map counts = new java.util.HashMap();
        String favourite = "0";
        for (File g : StandInServer.list(presentFolder(), ".properties")) {
            Properties gift = StandInServer.load(g);
            if (md5.equals(gift.getProperty("to"))) {
                int n = toInt(gift.getProperty("count"), 0);
                charm += n;
                String id = gift.getProperty("gift_id");
                Integer sum = Integer.valueOf((counts.containsKey(id) ? ((Integer) counts.get(id)).intValue() : 0) + n);
                counts.put(id, sum);
                if (!counts.containsKey(favourite) || sum.intValue() > ((Integer) counts.get(favourite)).intValue()) {
                    favourite = id;
                }
            }
        }
        return r.put("charm", String.valueOf(charm)).put("gift_id", favourite);
    }

    /** The members who set a profile in a community, last come first: md5 id to time, a page of them. */
    static Json visitors(Request req) {
        List found = new ArrayList();
        String wanted = room(req.param("jid"));
        for (File f : StandInServer.list(profileFolder(), ".properties")) {
            Properties p = StandInServer.load(f);
            if (wanted.length() > 0 && wanted.equals(p.getProperty("room"))) {
                String md5 = f.getName().substring(0, f.getName().length() - ".properties".length());
                found.add(p.getProperty("time") + " " + md5);
            }
        }
        Collections.sort(found, Collections.reverseOrder());
        int offset = Math.max(0, toInt(req.param("offset"), 0));
        int count = Math.max(0, toInt(req.param("count"), 25));
        Json r = new Json().put("code", "TYPE_OK");
        int n = 0;
        for (int i = offset; i < found.size() && n < count; i++, n++) {
            String entry = (String) found.get(i);
            int cut = entry.lastIndexOf(' ');
            r.put(entry.substring(cut + 1), entry.substring(0, cut));
        }
        return r.put("count", Integer.valueOf(n));
    }

    /**
     * The community's creator (acc, as set_acc_ext_info stored it) or the admin bans a member (occupant,
     * its md5 id) from the community (room): the member's account may set no profile there again.
     */
    static synchronized Json ban(Request req) throws IOException {
        Properties member = findProfile(req.param("occupant"));
        String acc = room(req.param("room"));
        String email = req.param("acc") == null ? "" : req.param("acc");
        File f = AppService.communityFile(acc);
        Properties p = StandInServer.load(f);
        if (member == null || !acc.equals(member.getProperty("room")) || !f.exists()) {
            return AppService.reply("TYPE_ERROR", "no such member");
        }
        if (email.length() == 0 || !email.equalsIgnoreCase(p.getProperty("creator")) && !email.equalsIgnoreCase(ADMIN)) {
            return AppService.reply("TYPE_ERROR", "only the creator may ban");
        }
        p.setProperty("banned." + member.getProperty("account"), StandInServer.now());
        StandInServer.save(f, p);
        return AppService.reply("TYPE_OK", null);
    }

    // ------------------------------------------------------------------ gifts between members

    static File presentFolder() {
        return new File(StandInServer.dir, "presents");
    }

    /**
     * Count gifts of the shop from one member to another, paid with the sender's coins (an account
     * unknown here has none); the shop counts them as sold.
     */
    static synchronized Json present(Request req) throws IOException {
        String from = req.param("from");
        String to = req.param("to");
        int count = toInt(req.param("count"), 0);
        String giftId = String.valueOf(req.param("gift")).replaceAll("[^0-9A-Za-z]", "");
        File giftFile = new File(AppService.giftFolder(), giftId + ".properties");
        if (findProfile(from) == null || findProfile(to) == null || count <= 0) {
            return AppService.reply("TYPE_ERROR", "sender, receiver and count are needed");
        }
        if (giftId.length() == 0 || !giftFile.exists()) {
            return AppService.reply("TYPE_NORESULT", "no such gift");
        }
        Properties gift = StandInServer.load(giftFile);
        int cost = toInt(gift.getProperty("price"), 0) * count;
        Properties account = StandInServer.Accounts.find(req.param("email"));
        String[] purses = { "earnedCoins", "giftedCoins", "boughtCoins" };
        int coins = 0;
        for (String purse : purses) {
            coins += account == null ? 0 : toInt(account.getProperty(purse), 0);
        }
        if (coins < cost) {
            return AppService.reply("TYPE_ERROR", "no enough coins to buy");
        }
        for (int i = 0; i < purses.length && cost > 0; i++) {
            int have = toInt(account.getProperty(purses[i]), 0);
            int take = Math.min(have, cost);
            account.setProperty(purses[i], String.valueOf(have - take));
            cost -= take;
        }
        if (account != null) {
            StandInServer.save(StandInServer.Accounts.fileOf(account.getProperty("userID")), account);
        }
        gift.setProperty("sold", String.valueOf(toInt(gift.getProperty("sold"), 0) + count));
        StandInServer.save(giftFile, gift);
        Properties record = new Properties();
        record.setProperty("from", from);
        record.setProperty("to", to);
        record.setProperty("gift_id", giftId);
        record.setProperty("count", String.valueOf(count));
        record.setProperty("postscript", req.param("postscript") == null ? "" : req.param("postscript"));
        record.setProperty("acc", room(req.param("acc")));
        record.setProperty("create_time", StandInServer.now());
        StandInServer.save(new File(presentFolder(), System.currentTimeMillis() + "-" + from + ".properties"), record);
        return AppService.reply("TYPE_OK", null);
    }

    /** The communities of a member's account and the gifts it received and gave, in one list. */
    static Json extProfile(Request req) {
        String md5 = req.param("occupant");
        Properties p = findProfile(md5);
        if (p == null) {
            return AppService.reply("TYPE_NORESULT", "no such member");
        }
        List list = new ArrayList();
        for (File f : StandInServer.list(profileFolder(), ".properties")) {
            Properties other = StandInServer.load(f);
            if (p.getProperty("account").equals(other.getProperty("account"))) {
                list.add(new Json().put("kind", "acc").put("jid", other.getProperty("room")));
            }
        }
        for (File g : StandInServer.list(presentFolder(), ".properties")) {
            Properties gift = StandInServer.load(g);
            boolean gotten = md5.equals(gift.getProperty("to"));
            if (gotten || md5.equals(gift.getProperty("from"))) {
                list.add(new Json().put("kind", gotten ? "gotten" : "given").put("gift_id", gift.getProperty("gift_id"))
                        .put("owner_id", gift.getProperty(gotten ? "from" : "to"))
                        .put("quantity", gift.getProperty("count")).put("count", gift.getProperty("count"))
                        .put("create_time", gift.getProperty("create_time")));
            }
        }
        return AppService.reply("TYPE_OK", null).put("list", list);
    }

    // ------------------------------------------------------------------ friends

    static File friendFile() {
        return new File(StandInServer.dir, "friends.properties");
    }

    /**
     * Requests (from asks to), their answers (a request back makes friends) and blocking between
     * two members; friendship tells what to is to from.
     */
    static synchronized Json friends(Request req, String call) throws IOException {
        String from = req.param("from");
        String to = req.param("to");
        if (!call.equals("friend_request") && !call.equals("friendship") && !call.equals("friendship_action")) {
            return null;
        }
        if (findProfile(from) == null || findProfile(to) == null) {
            return AppService.reply("TYPE_ERROR", "no such member");
        }
        Properties p = StandInServer.load(friendFile());
        String asked = "request." + from + "." + to;
        String askedBack = "request." + to + "." + from;
        String blocked = "block." + from + "." + to;
        String blockedBy = "block." + to + "." + from;
        if (from.equals(to)) {
            return AppService.reply("TYPE_SELF", null);
        }
        if (call.equals("friendship_action")) {
            String action = String.valueOf(req.param("action"));
            if (action.equals("block")) {
                p.setProperty(blocked, StandInServer.now());
            } else if (action.equals("unblock")) {
                p.remove(blocked);
            } else {
                p.remove(asked);
                p.remove(askedBack);
            }
            StandInServer.save(friendFile(), p);
            return AppService.reply("TYPE_OK", null);
        }
        if (p.getProperty(blocked) != null) {
            return AppService.reply("TYPE_BLACKLIST", null);
        }
        if (p.getProperty(blockedBy) != null) {
            return AppService.reply("TYPE_BLACKLISTED", null);
        }
        if (call.equals("friend_request")) {
            p.setProperty(asked, req.param("message") == null ? "" : req.param("message"));
            StandInServer.save(friendFile(), p);
        }
        if (p.getProperty(asked) != null && p.getProperty(askedBack) != null) {
            return AppService.reply("TYPE_FRIEND", null);
        }
        if (call.equals("friend_request")) {
            return AppService.reply("TYPE_OK", null);
        }
        return AppService.reply(p.getProperty(askedBack) != null ? "TYPE_PENDING" : "TYPE_STRANGER", null);
    }
}
