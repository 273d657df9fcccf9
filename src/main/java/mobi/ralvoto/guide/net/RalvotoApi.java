/*
 * Static helpers for the guide web service. They offer a network check, a GET that fetches guide
 * data with a client id, locale and channel, and form-encoded POSTs for registration and login
 * checks. Each POST runs on a worker thread that the caller waits on. The client id is the MD5 hex
 * digest of the Wi-Fi MAC address, and the channel comes from manifest meta-data. Failures are
 * printed and turned into null or a fallback string; only hmacMd5Hex throws.
 */
package mobi.ralvoto.guide.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * This class provides API-specific methods for communicating with the
 * guide web service.
 */
public final class RalvotoApi {

    /**
     * Check if external network is available
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // When there is no active network, the result is false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    /**
     * Read response from HttpURLConnection
     * @param conn
     * @return The response
     */
    private static String readResponse(HttpURLConnection conn) {
        // Lines are joined with no separators, so line breaks are dropped. On a read error,
        // whatever was read so far is returned, which may be empty.
        String result = "";
        try {
            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String tempStr = "";
            while ((tempStr = bufferedreader.readLine()) != null) {
                result += tempStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetch the guide information from the server
     * @param context
     * @return Guide information, or null on failure
     */
    public static String fetchGuide(Context context) {

        // Install the socket factory that passes the host name to the SSL socket
        try {
            // This sets the default factory for every HttpsURLConnection opened afterwards in the
            // process, including the later POSTs, not only this call. The guide request itself
            // uses a plain HTTP URL. Any failure here is printed and the request goes ahead.
            HttpsURLConnection.setDefaultSSLSocketFactory(new LenientSslSocketFactory());

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        HttpURLConnection conn = null;

        try {

            String pkgStr = context.getPackageName();
            String clientID = getClientId(context);
            // Builds language_country, such as "en_US". An empty country gives "en_".
            String locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            // Values are appended without URL encoding. A null client id appears as the text null.
            String urlstr = "http://3g.guide.example/index.php/tools/fetch_guide.php" + "?packName=" + pkgStr + "&locale=" + locale
                    + "&clientID=" + clientID + "&channelID=" + getChannelId(context);

            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15 * 1000); // 15 seconds
            conn.setReadTimeout(15 * 1000);
            // This call performs the request. Any status other than 200 leaves guideStr null.
            int code = conn.getResponseCode();
            String guideStr = null;

            if (code == 200) {
                guideStr = readResponse(conn);
            }
            conn.disconnect();
            return guideStr;

        } catch (UnknownHostException e) {
            // Doesn't identify host name
            e.printStackTrace();
            // All three handlers return null. The separate catches only change what is logged.
            return null;
        } catch (SocketTimeoutException e) {
            // Request connect/read time out
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            // Some unknow exceptions
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null when the context is null or no MAC address is reported. Otherwise it returns
     * the 32-character MD5 hex digest of the address.
     */
    public static String getClientId(Context context) {
        if (context == null)
            return null;
        String s;
        WifiManager wifimanager = null;
        if (context == null) {
            s = null;
        } else {
            wifimanager = (WifiManager) context.getSystemService("wifi");
            s = wifimanager.getConnectionInfo().getMacAddress();
        }
        if (s == null) {
            s = null;
        } else {
            s = md5Hex(s);
        }
        return s;
    }

    /**
     * Hashes the message's bytes in the platform default charset. Each digest byte is masked to
     * 0..255 and zero-padded, so 0x0A becomes "0a" and -1 becomes "ff", and the output is always
     * 32 characters. If MD5 is unavailable, the result is null.
     */
    private static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] b = md.digest(message.getBytes());
            String result = "";
            for (int i = 0, len = b.length; i < len; i++) {
                String s = Integer.toHexString(b[i] & 0xFF);
                if (s.length() == 1) {
                    result += "0" + s;
                } else {
                    result += s;
                }
            }
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Get channel id from AndroidManifest
     * @param context
     * @return the channel id
     */
    public static String getChannelId(Context context) {
        // The result is "Unknown" when the meta-data or the key is missing, or when the lookup
        // throws. Non-string values use toString, so an integer 12 becomes "12".
        String channelID = "Unknown";
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                Object tempId = applicationInfo.metaData.get("RALVOTO_CHANNEL");
                if (tempId != null) {
                    channelID = tempId.toString();

                    if (channelID == null) {
                        channelID = "Unknown";
                    }
                } else {
                    channelID = "Unknown";
                }
            } else {
                channelID = "Unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return channelID;
    }

    /**
     * Runs PostRequestTask on a new thread and blocks until it ends. The Intent only carries the
     * task's answer back under the "result" extra, and null is returned if nothing was stored.
     */
    private static String postRequest(final String url, final String body) {
        final Intent i = new Intent();

        Thread t = new Thread(new PostRequestTask(url, body, i));
        t.start();
        try {
            t.join();
        } catch (InterruptedException ex) {
        }
        return i.getStringExtra("result");
    }

    /**
     * Tell if the specified client ID exists already
     * 
     * @param clientID
     *            The client ID
     * @return The server response, or "bad" if clientID is null
     */
    public static String checkRegistration(String clientID) {

        // A null client id returns "bad". UTF-8 is always supported, so the encoding catch is not
        // reached in practice.
        if (clientID != null) {
            try {
                String url = "https://www.guide.example/index.php/tools/cm/check_registration.php";
                String body = "clientID=" + URLEncoder.encode(clientID, "UTF-8");

                return postRequest(url, body);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return "bad";
    }

    /**
     * Tell if the specified email exists already
     * 
     * @param email
     *            The email address.
     * 
     * @return The server response.
     */
    public static String checkEmail(String email) {
        try {
            String url = "https://www.guide.example/index.php/tools/cm/check_email.php";
            // email must be non-null, because URLEncoder.encode is called on it outside any null
            // check.
            String body = "email=" + URLEncoder.encode(email, "UTF-8");
            return postRequest(url, body);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Register current user
     * 
     * @param clientID
     *            The client ID.
     * @param email
     *            Email address, sent as the user ID.
     * @param hashedPasswd
     *            MD5 of the password.
     * @param channelID
     *            The channel ID.
     * @param nickName
     *            The nick name.
     * @param referrerID
     *            The referrer ID.
     * 
     * @return The server response, or null if clientID is null.
     */
    public static String registerUser(String clientID, String email, String hashedPasswd, String channelID, String nickName, String referrerID) {

        if (clientID != null) {
            try {
                String url = "https://www.guide.example/index.php/tools/cm/register_v3.php";
                // Every argument must be non-null, since each one is URL-encoded. The locale is
                // sent in its full toString form, for example "en_US".
                String body = "nickName=" + URLEncoder.encode(nickName, "UTF-8") + "&userID=" + URLEncoder.encode(email, "UTF-8")
                        + "&hashedPasswd=" + URLEncoder.encode(hashedPasswd, "UTF-8") + "&channelID="
                        + URLEncoder.encode(channelID, "UTF-8") + "&clientID=" + URLEncoder.encode(clientID, "UTF-8") + "&locale="
                        + URLEncoder.encode(Locale.getDefault().toString(), "UTF-8") + "&referrerID=" + URLEncoder.encode(referrerID, "UTF-8");

                return postRequest(url, body);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return null;
    }

    /**
     * Check to see if clientID + userID + hashedPasswd is a valid combination
     * 
     * @param clientID
     *            The client ID.
     * @param userID
     *            The user ID.
     * @param hashedPasswd
     *            The MD5 of the password.
     * @return The server response, or null if clientID is null.
     */
    public static String checkUser(String clientID, String userID, String hashedPasswd) {

        if (clientID != null) {
            try {
                String url = "https://www.guide.example/index.php/tools/cm/check_user.php";
                // clientID, userID and hashedPasswd are all encoded, so none of them may be null.
                String body = "clientID=" + URLEncoder.encode(clientID, "UTF-8") + "&userID=" + URLEncoder.encode(userID, "UTF-8")
                        + "&hashedPasswd=" + URLEncoder.encode(hashedPasswd, "UTF-8");

                return postRequest(url, body);
            } catch (UnsupportedEncodingException e) {
            }
        }

        return null;
    }

    /**
     * Key and input are turned into bytes in the platform default charset. Any failure, such as an
     * unusable key, is rethrown wrapped in a RuntimeException.
     */
    public static String hmacMd5Hex(String in, String key) {
        try {
            byte[] keyb = key.getBytes();
            SecretKeySpec k = new SecretKeySpec(keyb, "HmacMD5"); // 选择MD5算法
            Mac mac = Mac.getInstance(k.getAlgorithm());
            mac.init(k);
            return toHex(mac.doFinal(in.getBytes()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same zero padding as md5Hex, so {0x0A, 0xFF} becomes "0aff". The output is always
     * twice as long as the input array.
     */
    private static String toHex(byte[] data) {
        String ret = "";
        for (int i = 0, len = data.length; i < len; i++) {
            String s = Integer.toHexString(data[i] & 0xFF);
            if (s.length() == 1) {
                ret += "0" + s;
            } else {
                ret += s;
            }
        }
        return ret;
    }
}
