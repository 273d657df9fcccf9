package org.ralvoto.messages.xmpp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mobi.ralvoto.common.account.AccountHelper;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ralvoto.messages.util.HomeSettings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * JID helpers, message ciphers and the calls to the account web service.
 *
 * The web service takes a form POST at {@code <base>/<action>.php} and answers with a JSON object:
 * {@code "code"} (a ResultCode name), an optional {@code "message"}, an optional {@code "list"}
 * (array of objects) and any other fields, which become the string map of the result. The base is
 * the setting "ralvoto_service_url" (system property "ralvoto.service.url").
 */
public final class XmppUtils {

    static final String MUC_DOMAIN = "chatroom." + System.getProperty("ralvoto.xmpp.service", "xmpp.example");
    static final String DEFAULT_SERVICE_URL = "https://auth.example/index.php/tools/em";
    private static final String SECRET_TAG = "[SECRET]";
    private static final String FIELD_SEPARATOR = "\u001f";
    private static final String DEFAULT_KEY_SEED = "org.ralvoto.messages7/default";
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+[0-9]{3,20}$");
    private static final Pattern EMAIL_PATTERN = Pattern
            .compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}$");
    private static final HashMap hashCache = new HashMap();
    private static final HashMap passwordCache = new HashMap();
    private static final HashMap experienceCache = new HashMap();
    private static final HashMap pointsCache = new HashMap();

    private XmppUtils() {
    }

    // ------------------------------------------------------------------ JIDs

    public static String getResource(String jid) {
        return StringUtils.parseResource(jid);
    }

    public static String parseResource(String jid) {
        return StringUtils.parseResource(jid);
    }

    public static String getUsername(String jid) {
        if (jid == null) {
            return null;
        }
        String bare = StringUtils.parseBareAddress(jid);
        int at = bare.indexOf('@');
        return at < 0 ? bare : bare.substring(0, at);
    }

    public static String parseName(String jid) {
        return StringUtils.parseName(jid);
    }

    public static String getBareJid(String jid) {
        return StringUtils.parseBareAddress(jid);
    }

    public static String parseBareAddress(String jid) {
        return StringUtils.parseBareAddress(jid);
    }

    /**
     * "user@domain/client+number" gives {user, domain, client} and, with a number, the number as
     * fourth part. A JID without a domain gives null.
     */
    public static String[] splitJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return null;
        }
        String user = getUsername(jid);
        String domain = StringUtils.parseServer(jid);
        String resource = getResource(jid);
        if (TextUtils.isEmpty(resource)) {
            return new String[] { user, domain };
        }
        int plus = resource.indexOf('+');
        if (plus < 0) {
            return new String[] { user, domain, resource };
        }
        return new String[] { user, domain, resource.substring(0, plus), resource.substring(plus) };
    }

    public static String[] parseAddress(String address) {
        return splitJid(address);
    }

    public static String buildJid(String user, String domain) {
        return buildJid(user, domain, null, null);
    }

    /** user@domain, with "/client" and the number appended when given. */
    public static String buildJid(String user, String domain, String client, String number) {
        if (user == null) {
            return null;
        }
        String jid = user.indexOf('@') >= 0 ? getBareJid(user) : user + "@" + domain;
        if (client == null && number == null) {
            return jid;
        }
        return jid + "/" + (client != null ? client : "") + (number != null ? number : "");
    }

    public static String buildAddress(String user, String domain, String client, String number) {
        return buildJid(user, domain, client, number);
    }

    public static String stripDomain(String address, String domain) {
        if (address == null) {
            return null;
        }
        String bare = getBareJid(address);
        if (bare.endsWith("@" + domain)) {
            return bare.substring(0, bare.length() - domain.length() - 1);
        }
        return address;
    }

    public static String parseAccount(String jid, String domain) {
        return jidToInternal(jid, domain);
    }

    /** Escapes an internal account name (phone number, email) into a JID on the domain. */
    public static String internalToJid(String user, String domain) {
        if (user == null) {
            return null;
        }
        if (user.endsWith("@" + domain) || user.contains("@" + domain + "/")) {
            return user;
        }
        return StringUtils.escapeNode(user) + "@" + domain;
    }

    public static String jidToInternal(String jid, String domain) {
        if (jid == null) {
            return null;
        }
        String bare = getBareJid(jid);
        if (bare.endsWith("@" + domain)) {
            return StringUtils.unescapeNode(bare.substring(0, bare.length() - domain.length() - 1));
        }
        return jid;
    }

    public static String toChatroomJid(String id) {
        if (id == null) {
            return null;
        }
        return id.indexOf('@') >= 0 ? id : id + "@" + MUC_DOMAIN;
    }

    public static String toRoomJid(String id) {
        return toChatroomJid(id);
    }

    public static String toEucId(String id) {
        return toChatroomJid(id);
    }

    public static boolean isXmppAddress(String address) {
        return address != null && address.indexOf('@') > 0;
    }

    /** A mail address: user@domain with no resource, unlike a full JID. */
    public static boolean isEmailAddress(String address) {
        return address != null && address.indexOf('/') < 0 && EMAIL_PATTERN.matcher(address).matches();
    }

    public static boolean isFormattedPhoneNumber(String number) {
        return number != null && PHONE_PATTERN.matcher(number).matches();
    }

    public static boolean isMucIntent(Intent intent) {
        return intent != null && (intent.getBooleanExtra("xmpp_muc_msg", false) || intent.getBooleanExtra("xmpp_muc_privmsg", false));
    }

    public static String truncateTo32(String s) {
        if (s == null || s.length() <= 32) {
            return s;
        }
        return s.substring(0, 32);
    }

    public static boolean sameHash32(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        return truncateTo32(a).equals(truncateTo32(b));
    }

    public static String concatIfNotNull(String a, String b) {
        if (a == null) {
            return b;
        }
        return b == null ? a : a + b;
    }

    public static String concatMd5IfNotNull(String a, String b) {
        String joined = concatIfNotNull(a, b);
        return joined == null ? null : md5(joined);
    }

    public static String joinFields(String first, String second, String third) {
        StringBuilder sb = new StringBuilder(first != null ? first : "");
        if (second != null || third != null) {
            sb.append(FIELD_SEPARATOR).append(second != null ? second : "");
        }
        if (third != null) {
            sb.append(FIELD_SEPARATOR).append(third);
        }
        return sb.toString();
    }

    public static String[] splitFields(String text) {
        if (text == null) {
            return new String[] { null };
        }
        return text.split(FIELD_SEPARATOR, -1);
    }

    /** A room id "language-category-vip-maxusers-minage-md5" split into its six parts. */
    public static String[] parseMucId(String id) {
        if (id == null) {
            return null;
        }
        String[] parts = getUsername(id).split("-");
        return parts.length == 6 ? parts : null;
    }

    /** The language part of a room id, e.g. "zh" for "zh-sys-z-999-00-00000000@...". */
    public static String parseLocale(String roomJid) {
        String[] parts = parseMucId(roomJid);
        return parts != null ? parts[0] : null;
    }

    /** An occupant code "letter+count_name" gives {letter, count}. */
    public static String[] getRoomCodeParts(String occupantId) {
        String code = occupantId == null ? "" : occupantId;
        int cut = code.indexOf('_');
        if (cut >= 0) {
            code = code.substring(0, cut);
        }
        if (code.length() == 0) {
            return new String[] { "#", "0" };
        }
        String digits = code.substring(1).replaceAll("[^0-9]", "");
        return new String[] { code.substring(0, 1), digits.length() == 0 ? "0" : digits };
    }

    public static int decodeRoomIndex(String occupantId) {
        try {
            return Integer.parseInt(getRoomCodeParts(occupantId)[1]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A nickname "code_name" gives {code, name}; null when it has no code. */
    public static String[] splitNickname(String nickname) {
        if (nickname == null) {
            return null;
        }
        int cut = nickname.indexOf('_');
        if (cut < 0) {
            return null;
        }
        return new String[] { nickname.substring(0, cut), nickname.substring(cut + 1) };
    }

    public static String toMemberList(String contacts) {
        if (contacts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String[] items = contacts.split("[,;]");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(getBareJid(item));
        }
        return sb.toString();
    }

    public static String getChatAddress(String xmppContact, long threadId) {
        if (!TextUtils.isEmpty(xmppContact)) {
            return getBareJid(xmppContact);
        }
        return threadId > 0 ? String.valueOf(threadId) : null;
    }

    /**
     * An occupant's level from its points: {letter, points within the level}, the form
     * getRoomCodeParts gives. The config, when a number, is the points per level (else 10000).
     */
    public static String[] splitFlags(Object config, int points) {
        int perLevel = 10000;
        if (config != null) {
            try {
                perLevel = Math.max(1, Integer.parseInt(config.toString().trim()));
            } catch (NumberFormatException e) {
                perLevel = 10000;
            }
        }
        int level = Math.min(25, Math.max(0, points) / perLevel);
        return new String[] { String.valueOf((char) ('a' + level)), String.valueOf(Math.max(0, points) % perLevel) };
    }

    // ------------------------------------------------------------------ hashes

    static String md5(String text) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Integer.toHexString((bytes[i] >> 4) & 0xf)).append(Integer.toHexString(bytes[i] & 0xf));
        }
        return sb.toString();
    }

    /** The md5 id of an occupant in a room, kept once worked out. */
    public static String getCachedHash(String roomJid, String occupantId) {
        String key = roomJid + "/" + occupantId;
        synchronized (hashCache) {
            String hash = (String) hashCache.get(key);
            if (hash == null) {
                hash = md5(key);
                hashCache.put(key, hash);
            }
            return hash;
        }
    }

    public static String hashWithDeviceId(Context context, String jid) {
        String deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        return md5(jid + (deviceId != null ? deviceId : ""));
    }

    public static String fileDigest(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String fileDigest(String path) {
        return path == null ? null : fileDigest(new File(path));
    }

    /** Last six characters of the md5 of the key, or "" without a key. */
    public static String tailCode(String key) {
        if (key == null) {
            return "";
        }
        String md5 = md5(key);
        return md5.substring(md5.length() - 6);
    }

    public static boolean isZeroCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return true;
        }
        for (int i = 0; i < code.length(); i++) {
            if (code.charAt(i) != '0') {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ ciphers

    private static byte[] deriveKey(String seed) {
        try {
            byte[] sha = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            byte[] key = new byte[16];
            System.arraycopy(sha, 0, key, 0, 16);
            return key;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encrypt(byte[] key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** The plain text, or null when the text is not a cipher text of this key. */
    private static String decrypt(byte[] key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            if (in.length < 32) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public static String encryptWithDefaultKey(String text) {
        return encrypt(deriveKey(DEFAULT_KEY_SEED), text);
    }

    /** Text that is not encrypted with the default key comes back unchanged. */
    public static String decryptWithDefaultKey(String text) {
        String plain = decrypt(deriveKey(DEFAULT_KEY_SEED), text);
        return plain != null ? plain : text;
    }

    public static String encryptSecretMessage(String id, String text, String key) {
        return encrypt(deriveKey(id + ":" + key), text);
    }

    public static String decryptSecretMessage(String id, String text, String key) {
        String plain = decrypt(deriveKey(id + ":" + key), text);
        return plain != null ? plain : text;
    }

    public static String encryptSecret(String secretMd5, String text, String deviceId) {
        return encryptSecretMessage(secretMd5, text, deviceId);
    }

    /** The SMS stand-in for a secret message, carrying the text only in encoded form. */
    public static String buildSecretPlaceholder(String text) {
        if (text == null) {
            return SECRET_TAG;
        }
        try {
            return SECRET_TAG + Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return SECRET_TAG;
        }
    }

    /** The text of a placeholder, "SECRET" for an empty one, null for any other text. */
    public static String parseSecretText(String text) {
        if (text == null || !text.startsWith(SECRET_TAG)) {
            return null;
        }
        String rest = text.substring(SECRET_TAG.length());
        if (rest.length() == 0) {
            return "SECRET";
        }
        try {
            return new String(Base64.decode(rest, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "SECRET";
        }
    }

    public static Bitmap decodeBase64Bitmap(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Bitmap decodeThumbnail(String data) {
        return decodeBase64Bitmap(data);
    }

    // ------------------------------------------------------------------ local account data

    public static String getDefaultNickname(Context context, String jid) {
        String nickname = HomeSettings.getString2(context, "ralvoto_register_nickname_key", null);
        if (TextUtils.isEmpty(nickname)) {
            nickname = getUsername(jid);
        }
        return nickname;
    }

    public static String getNickname(Context context, String jid) {
        String nickname = HomeSettings.getString2(context, "xmpp_muc_nickname_" + getBareJid(jid), null);
        return nickname != null ? nickname : getDefaultNickname(context, jid);
    }

    /** The user's occupant code: initial of the nickname and the count. */
    public static String newRoomCode(Context context, int count) {
        String nickname = getDefaultNickname(context, getUserJid(context, 0));
        String letter = TextUtils.isEmpty(nickname) ? "#" : nickname.substring(0, 1).toLowerCase(Locale.US);
        return letter + count;
    }

    /** The occupant id the user already has (nickname), else a new one. */
    public static String submitDavInfo(Context context, String nickname, int count) {
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        String name = nickname != null ? nickname : getDefaultNickname(context, getUserJid(context, 0));
        String letter = TextUtils.isEmpty(name) ? "#" : name.substring(0, 1).toLowerCase(Locale.US);
        return letter + count + "_" + (name != null ? name : "");
    }

    public static String requestMucProfile(Context context, int count) {
        return submitDavInfo(context, null, count);
    }

    public static String queryOccupantId(Context context, int count) {
        return requestMucProfile(context, count);
    }

    public static String getFileToken(Context context, int count) {
        return requestMucProfile(context, count);
    }

    /** The occupant id the user has in a room, as saved when joining, else a new one. */
    public static String getOccupantId(Context context, String roomId) {
        String saved = HomeSettings.getString2(context, "xmpp_muc_nickname_" + toChatroomJid(roomId), null);
        return saved != null ? saved : requestMucProfile(context, 0);
    }

    public static String formatPhoneNumber(Context context, String account, String occupantId) {
        return getUsername(account) + "/" + occupantId;
    }

    public static String getUserJid(Context context, int which) {
        return HomeSettings.getString2(context, "xmpp_user_jid", null);
    }

    public static ResultCode getJoinState(Context context) {
        String state = HomeSettings.getString2(context, "xmpp_join_state", ResultCode.TYPE_OK.name());
        Intent lookupResult = RalvotoXMPPService.localLookupResult;
        if (!ResultCode.TYPE_TRYJOINING.name().equals(state) && lookupResult != null) {
            // the lookup is over: its result goes out again for the tab that asks, which waits for it
            context.sendBroadcast(lookupResult);
            return ResultCode.TYPE_TRYJOINING;
        }
        try {
            return ResultCode.valueOf(state);
        } catch (IllegalArgumentException e) {
            return ResultCode.TYPE_OK;
        }
    }

    public static boolean isAdminUser(Context context, String mucJid) {
        String user = getBareJid(getUserJid(context, 0));
        String owner = HomeSettings.getString2(context, "xmpp_muc_owner_" + getBareJid(mucJid), null);
        return user != null && user.equals(owner);
    }

    public static int getCachedExperience(String occupantId) {
        synchronized (experienceCache) {
            Integer value = (Integer) experienceCache.get(occupantId);
            return value != null ? value.intValue() : 0;
        }
    }

    public static int getCachedPoints(String occupantId) {
        synchronized (pointsCache) {
            Integer value = (Integer) pointsCache.get(occupantId);
            return value != null ? value.intValue() : 0;
        }
    }

    public static void cachePassword(String url, String password) {
        synchronized (passwordCache) {
            passwordCache.put(url, password);
        }
    }

    public static String buildDownloadUrl(String url, String password) {
        if (url == null) {
            return null;
        }
        if (password == null) {
            synchronized (passwordCache) {
                password = (String) passwordCache.get(url);
            }
        }
        if (TextUtils.isEmpty(password)) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + "passwd=" + encode(password);
    }

    public static void clearDavInfo(Context context) {
        HomeSettings.removeValue(context, "ralvoto_dav_fqdn");
        HomeSettings.removeValue(context, "ralvoto_dav_userid");
        HomeSettings.removeValue(context, "ralvoto_dav_uri");
    }

    // ------------------------------------------------------------------ web service

    public static HttpClient createHttpClient() {
        return HttpClients.createDefault();
    }

    static String serviceBase() {
        String base = System.getProperty("ralvoto.service.url");
        return TextUtils.isEmpty(base) ? DEFAULT_SERVICE_URL : base;
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** POSTs the body and returns the reply, or null when the request fails. */
    public static String postRequest(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write((body == null ? "" : body).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** One parsed service reply. */
    static final class Reply {
        ResultCode code = ResultCode.TYPE_OUTOFSERVICE;
        String message;
        HashMap map = new HashMap();
        ArrayList list;
        int count;
    }

    /** Calls one action with name/value pairs. A failed request gives TYPE_OUTOFSERVICE. */
    static Reply call(String action, Object... pairs) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(String.valueOf(pairs[i]))).append('=')
                    .append(encode(pairs[i + 1] == null ? "" : String.valueOf(pairs[i + 1])));
        }
        Reply reply = new Reply();
        String text = postRequest(serviceBase() + "/" + action + ".php", body.toString());
        if (text == null) {
            return reply;
        }
        try {
            JSONObject json = new JSONObject(text);
            try {
                reply.code = ResultCode.valueOf(json.optString("code", "TYPE_ERROR"));
            } catch (IllegalArgumentException e) {
                reply.code = ResultCode.TYPE_ERROR;
            }
            reply.message = json.isNull("message") ? null : json.getString("message");
            reply.count = json.optInt("count", 0);
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if ("list".equals(key)) {
                    reply.list = toList(json.getJSONArray(key));
                } else if (!"code".equals(key)) {
                    reply.map.put(key, json.isNull(key) ? null : json.get(key).toString());
                }
            }
        } catch (JSONException e) {
            reply.code = ResultCode.TYPE_ERROR;
        }
        return reply;
    }

    private static ArrayList toList(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            HashMap map = new HashMap();
            Iterator keys = item.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                map.put(key, item.isNull(key) ? null : item.get(key).toString());
            }
            list.add(map);
        }
        return list;
    }

    private static MapResult mapResult(Reply r) {
        return new MapResult(r.code, r.message, r.map);
    }

    private static String str(HashMap map, String key) {
        Object v = map.get(key);
        return v == null ? null : v.toString();
    }

    // numbers and accounts

    public static MapResult lookupNumber(String roomKey, String auth, String owner, String server) {
        return mapResult(call("lookup_number", "key", roomKey, "auth", auth, "owner", owner, "server", server));
    }

    public static MapResult bindNumber(String roomKey, String auth, String owner, String server) {
        return mapResult(call("bind_number", "key", roomKey, "auth", auth, "owner", owner, "server", server));
    }

    public static MapResult bindPhoneNumber(String token, String account, String code, String number) {
        return mapResult(call("bind_phone", "token", token, "account", account, "code", code, "number", number));
    }

    public static MapResult verifyAccount(String token, String account, String user, String password) {
        return mapResult(call("verify_account", "token", token, "account", account, "user", user,
                "password", password));
    }

    public static MapResult queryTargetEid(String number, String account, String cid, String jid) {
        return mapResult(call("query_eid", "number", number, "account", account, "cid", cid, "jid", jid));
    }

    public static MapResult getPhoneNumber(String clientId, String userId, String number, String resource) {
        return mapResult(call("get_phone", "client", clientId, "user", userId, "number", number,
                "resource", resource));
    }

    public static MapResult getRalvotoId(String clientId, String userId, String number, String resource) {
        return mapResult(call("get_id", "client", clientId, "user", userId, "number", number,
                "resource", resource));
    }

    public static MapResult getRalvotoIdByOccupantId(Context context, String clientId, String localJid,
            String imJid, String accountJid) {
        return mapResult(call("get_id_by_occupant", "client", clientId, "jid", localJid, "im", imJid,
                "account", accountJid));
    }

    /** Asks the service for the key that encrypts the account's stored password. */
    public static TypedResult getEncryptKey(String username, String jid, String password) {
        Reply r = call("get_encrypt_key", "user", username, "jid", jid, "password", password);
        return new TypedResult(r.code, r.code == ResultCode.TYPE_OK ? str(r.map, "key") : r.message);
    }

    public static TypedResult getEncryptKey(AccountHelper helper, String account, String password) {
        return getEncryptKey(account, account, password);
    }

    public static void submitDavInfo(AccountHelper helper, String account, String password) {
        call("submit_dav", "account", account, "password", password);
    }

    /** Fetches the WebDAV server, user id and URI of the account and keeps them in the settings. */
    public static boolean refreshWebDavInfo(Context context) {
        String user = getUserJid(context, 0);
        Reply r = call("dav_info", "jid", user, "account",
                HomeSettings.getString2(context, "ralvoto_my_number_key", ""));
        if (r.code != ResultCode.TYPE_OK) {
            return false;
        }
        HomeSettings.putString2(context, "ralvoto_dav_fqdn", str(r.map, "fqdn"));
        HomeSettings.putString2(context, "ralvoto_dav_userid", str(r.map, "userid"));
        HomeSettings.putString2(context, "ralvoto_dav_uri", str(r.map, "uri"));
        return true;
    }

    public static TypedResult postUserInfo(Context context, String address) {
        Reply r = call("user_info", "jid", getUserJid(context, 0), "address", address);
        return new TypedResult(r.code, r.message);
    }

    // cloud files

    public static MapResult getDavFiles(String fqdn, String userId, boolean full) {
        Reply r = call("dav_files", "fqdn", fqdn, "userid", userId, "full", full ? "1" : "0");
        if (r.list != null) {
            r.map.put("list", r.list);
        }
        return mapResult(r);
    }

    public static MapResult getFileTargetPath(String fqdn, String userId, boolean full, String digest,
            String fileName, String tail, long size) {
        return mapResult(call("dav_target", "fqdn", fqdn, "userid", userId, "full", full ? "1" : "0",
                "digest", digest, "filename", fileName, "tail", tail, "size", String.valueOf(size)));
    }

    public static MapResult getFileToken(Context context, String uri) {
        return mapResult(call("dav_token", "jid", getUserJid(context, 0), "uri", uri));
    }

    public static MapResult deleteDavFile(String fqdn, String userId, String digest, String password) {
        return mapResult(call("dav_delete", "fqdn", fqdn, "userid", userId, "digest", digest,
                "passwd", password));
    }

    public static MapResult renameDavFile(String fqdn, String userId, String digest, String password,
            String name) {
        return mapResult(call("dav_rename", "fqdn", fqdn, "userid", userId, "digest", digest,
                "passwd", password, "name", name));
    }

    public static MapResult changeDavFilePassword(String fqdn, String userId, String digest, String oldPassword,
            String name) {
        return mapResult(call("dav_password", "fqdn", fqdn, "userid", userId, "digest", digest,
                "passwd", oldPassword, "name", name));
    }

    public static MapResult shareToDav(String fqdn, String userId, boolean full, String name, String data) {
        return mapResult(call("dav_share", "fqdn", fqdn, "userid", userId, "full", full ? "1" : "0",
                "name", name, "data", data));
    }

    public static MapResult notifyFileUpload(String from, String to, String digest, long size, boolean muc) {
        return mapResult(call("dav_notify", "from", from, "to", to, "digest", digest,
                "size", String.valueOf(size), "muc", muc ? "1" : "0"));
    }

    // communities

    public static MapResult createRoom(Context context, String clientId, String auth, String roomName,
            int type, String members) {
        return mapResult(call("create_room", "client", clientId, "auth", auth, "name", roomName,
                "type", String.valueOf(type), "members", members));
    }

    public static MapResult getAccountExtInfo(Context context, String clientId, String accName) {
        return mapResult(call("acc_ext_info", "client", clientId, "acc", accName));
    }

    public static MapResult setAccExtInfo(Context context, String clientId, String email, String roomId,
            String name, String icon, String subject) {
        return mapResult(call("set_acc_ext_info", "client", clientId, "email", email, "acc", roomId,
                "name", name, "icon", icon, "subject", subject));
    }

    public static MapResult removeAccountExtInfo(Context context, String loginName, String token, String accName) {
        return mapResult(call("remove_acc_ext_info", "login", loginName, "token", token, "acc", accName));
    }

    public static void setAccountOccupantCount(Context context, String clientId, String account, String jid,
            int count) {
        call("set_acc_occupants", "client", clientId, "account", account, "acc", getUsername(jid),
                "count", String.valueOf(count));
    }

    public static MapResult getAccCategories(Context context, String clientId, String channel, String language) {
        Reply r = call("acc_categories", "client", clientId, "channel", channel, "lang", language);
        r.map.remove("message");
        return mapResult(r);
    }

    /** Communities of a category, each an AccSimpleInfo. */
    public static ListResult getAccList(Context context, String clientId, String category) {
        Reply r = call("acc_list", "client", clientId, "category", category);
        if (r.code != ResultCode.TYPE_OK || r.list == null) {
            return new ListResult(r.code);
        }
        ArrayList infos = new ArrayList();
        for (int i = 0; i < r.list.size(); i++) {
            HashMap m = (HashMap) r.list.get(i);
            infos.add(new AccSimpleInfo(str(m, "id"), str(m, "name"), str(m, "subject"),
                    String.valueOf(m.containsKey("occupants") ? m.get("occupants") : "0"), str(m, "icon"),
                    str(m, "creator"), String.valueOf(m.containsKey("flags") ? m.get("flags") : "0")));
        }
        return new ListResult(r.code, "1".equals(str(r.map, "more")), infos);
    }

    /** Communities near a place; the list holds one map per community. */
    public static FileListResult getAccInfoByGeo(Context context, double longitude, double latitude) {
        Reply r = call("acc_by_geo", "lng", String.valueOf(longitude), "lat", String.valueOf(latitude));
        if (r.code != ResultCode.TYPE_OK) {
            return new FileListResult(r.code, r.message);
        }
        return new FileListResult(r.code, r.list != null ? r.list : new ArrayList());
    }

    public static MapResult getAccInfoByGeo(Context context, String deviceId, String jid,
            RalvotoUserProfile profile) {
        if (profile == null) {
            return mapResult(call("acc_user_geo", "device", deviceId, "jid", jid));
        }
        return mapResult(call("acc_user_geo", "device", deviceId, "jid", jid, "occupant", profile.getOccupantId(),
                "room", profile.getMucJid(), "nickname", profile.getNickname(), "avatar", profile.getAvatar(),
                "age", String.valueOf(profile.getAge()), "mood", profile.getMood(),
                "gender", profile.getGender().getCode(), "subscribe_comment",
                String.valueOf(profile.getSubscribeComment())));
    }

    public static XmppCountedIq getAccUserList(Context context, String userId, String userJid, int offset,
            int count) {
        Reply r = call("acc_users", "user", userId, "jid", userJid, "offset", String.valueOf(offset),
                "count", String.valueOf(count));
        // the map holds the visitors alone: occupant md5 id to time
        r.map.remove("count");
        r.map.remove("message");
        XmppCountedIq iq = new XmppCountedIq(r.code, r.map);
        iq.count = r.count;
        return iq;
    }

    public static UrlInfo buildRoomId(String loginName, String token, int accId) {
        return new UrlInfo(serviceBase() + "/acc_avatar.php?", "login=" + encode(loginName) + "&token="
                + encode(token) + "&acc=" + accId);
    }

    /** A failed request throws IOException, a malformed list JSONException. */
    public static WallpaperList fetchCategoryWallpapers(String accountId, String accountName)
            throws IOException, JSONException {
        Reply r = call("acc_wallpapers", "acc", accountId, "name", accountName);
        if (r.code == ResultCode.TYPE_OUTOFSERVICE) {
            throw new IOException("acc_wallpapers request failed");
        }
        String json = str(r.map, "wallpapers_json");
        if (r.code != ResultCode.TYPE_OK || json == null) {
            return null;
        }
        return new WallpaperList(json);
    }

    public static TypedResult executeMucAction(Context context, String account, MucItemAction action,
            String argument, int requestCode) {
        Reply r = call("muc_action", "account", account, "action", action.toString(), "arg", argument,
                "request", String.valueOf(requestCode));
        return new TypedResult(r.code, r.message);
    }

    // profiles and friends

    private static NoticeResult noticeResult(Reply r, String roomJid, String occupantId) {
        NoticeResult result = new NoticeResult(r.code);
        if (r.code == ResultCode.TYPE_OK) {
            result.notice = new RalvotoUserProfile(roomJid != null ? roomJid : str(r.map, "muc_jid"),
                    occupantId != null ? occupantId : str(r.map, "occupant_id"));
            result.message = str(r.map, "nickname");
            result.notice.setNickname(result.message);
            result.notice.setAvatar(str(r.map, "avatar"));
            result.notice.setMood(str(r.map, "mood"));
            result.notice.setGenderFromCode(str(r.map, "gender"));
            result.notice.setAge(GiftInfo.toInt(r.map.get("age")));
            result.notice.setCommentCount(GiftInfo.toInt(r.map.get("charm")));
            result.notice.setFriendCount(GiftInfo.toInt(r.map.get("gift_id")));
            result.notice.setSubscribeComment(GiftInfo.toInt(r.map.get("subscribe_comment")));
        }
        return result;
    }

    public static NoticeResult findMucProfile(Context context, String occupantId) {
        return noticeResult(call("muc_profile", "occupant", occupantId), null, null);
    }

    public static NoticeResult findMucProfileForUser(Context context, String room, String nickname) {
        return noticeResult(call("muc_profile", "room", room, "nickname", nickname), room, null);
    }

    public static NoticeResult findMucProfileOf(Context context, String occupantId, boolean refresh) {
        return noticeResult(call("muc_profile", "occupant", occupantId, "refresh", refresh ? "1" : "0"),
                null, null);
    }

    /** Communities, shared files and gifts of an occupant. */
    public static ExtProfileResult getOccupantExtProfile(Context context, String clientId, String userId,
            String accName, String occupantId) {
        Reply r = call("occupant_ext_profile", "client", clientId, "user", userId, "acc", accName,
                "occupant", occupantId);
        if (r.code != ResultCode.TYPE_OK) {
            return new ExtProfileResult(r.code, r.message, null);
        }
        ArrayList accs = new ArrayList();
        ArrayList files = new ArrayList();
        ArrayList gotten = new ArrayList();
        ArrayList given = new ArrayList();
        if (r.list != null) {
            for (int i = 0; i < r.list.size(); i++) {
                HashMap m = (HashMap) r.list.get(i);
                String kind = str(m, "kind");
                if ("acc".equals(kind)) {
                    accs.add(str(m, "jid"));
                } else if ("file".equals(kind)) {
                    files.add(str(m, "name"));
                } else if ("gotten".equals(kind)) {
                    gotten.add(new GiftRecord(m));
                } else if ("given".equals(kind)) {
                    given.add(new GiftRecord(m));
                }
            }
        }
        return new ExtProfileResult(r.code, r.message, new ExtProfile(accs, files, gotten, given));
    }

    public static TypedResult sendFriendRequest(Context context, String clientId, String userId, String accName,
            String myOccupantId, String otherOccupantId, String message) {
        Reply r = call("friend_request", "client", clientId, "user", userId, "acc", accName, "from",
                myOccupantId, "to", otherOccupantId, "message", message);
        return new TypedResult(r.code, r.message);
    }

    public static TypedResult getFriendship(Context context, String clientId, String userId, String accName,
            String myOccupantId, String otherOccupantId) {
        Reply r = call("friendship", "client", clientId, "user", userId, "acc", accName, "from", myOccupantId,
                "to", otherOccupantId);
        return new TypedResult(r.code, r.message);
    }

    public static TypedResult manageFriendship(Context context, String clientId, String userId, String accName,
            String myOccupantId, String otherOccupantId, BlacklistAction action) {
        Reply r = call("friendship_action", "client", clientId, "user", userId, "acc", accName, "from",
                myOccupantId, "to", otherOccupantId, "action", action.toString());
        return new TypedResult(r.code, r.message);
    }

    public static MapResult banAccUser(Context context, String clientId, String accId, String occupantId,
            String roomName) {
        return mapResult(call("ban_user", "client", clientId, "acc", accId, "occupant", occupantId,
                "room", roomName));
    }

    /** The gifts of the shop for an account, keyed by gift id (GiftInfo). */
    public static XmppMapIq getVirtualGiftList(Context context, String account) {
        Reply r = call("gift_list", "account", account);
        if (r.code != ResultCode.TYPE_OK) {
            return new XmppMapIq(r.code);
        }
        HashMap gifts = new HashMap();
        if (r.list != null) {
            for (int i = 0; i < r.list.size(); i++) {
                GiftInfo info = new GiftInfo((HashMap) r.list.get(i));
                gifts.put(info.getGiftId(), info);
            }
        }
        return new XmppMapIq(r.code, gifts);
    }

    // comments

    public static MapResult publishAccountComment(Context context, String loginName, String email,
            String occupantId, String accName, int rootId, int replyId, int type, String content) {
        return mapResult(call("comment_publish", "login", loginName, "email", email, "occupant", occupantId,
                "acc", accName, "root", String.valueOf(rootId), "reply", String.valueOf(replyId),
                "type", String.valueOf(type), "content", content));
    }

    public static MapResult modifyAccComment(Context context, String token, String email, String accName,
            String occupantId, int commentId, ConversationAction action, String body) {
        return mapResult(call("comment_modify", "token", token, "email", email, "acc", accName, "occupant",
                occupantId, "comment", String.valueOf(commentId), "action", String.valueOf(action),
                "content", body));
    }

    public static MapResult getAccountTopRootComments(Context context, String token, String accName) {
        return mapResult(call("comments_top", "token", token, "acc", accName));
    }

    public static MapResult getAccountRootComments(Context context, String token, String accName, int start,
            int count) {
        return mapResult(call("comments_root", "token", token, "acc", accName, "start", String.valueOf(start),
                "count", String.valueOf(count)));
    }

    public static TypedResult getAccountRootComment(Context context, String userId, String accName,
            String commentId) {
        Reply r = call("comment_root", "user", userId, "acc", accName, "comment", commentId);
        return new TypedResult(r.code, r.code == ResultCode.TYPE_OK ? str(r.map, "content") : r.message);
    }

    public static MapResult getAccountSubComments(Context context, String userId, String accName,
            String commentId) {
        return mapResult(call("comments_sub", "user", userId, "acc", accName, "comment", commentId));
    }

    /** Presents count gifts of the shop from one occupant of a community to another, with a postscript. */
    public static MapResult vgPresentGift(Context context, String clientId, String email, String accName,
            String myOccupantId, String otherOccupantId, String giftId, int count, String postscript) {
        return mapResult(call("gift_present", "client", clientId, "email", email, "acc", accName,
                "from", myOccupantId, "to", otherOccupantId, "gift", giftId, "count", String.valueOf(count),
                "postscript", postscript));
    }

    /** A comment (action type) on a post or on another comment: the same call as publishing a post. */
    public static MapResult vgPresentGift(Context context, String clientId, String email, String occupantId,
            String accName, int rootId, int replyId, int action, String comment) {
        return publishAccountComment(context, clientId, email, occupantId, accName, rootId, replyId, action, comment);
    }
}
