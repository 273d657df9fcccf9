package cn.belrotor.client;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information for client.
 */
public final class ClientInfo {

    /**
     * URI for user information.
     */
    public static final Uri userInfoUri = Uri
	    .parse("content://mobi.ralvoto.launcher/userinfo");

    /**
     * MAC patterns which should be ignored.
     */
    public static String[] ignoredMacPatterns = { "", "" };

    /**
     * Get the client ID.
     * @param context {@code Context} for caller
     * @return The 32-character client ID, {@code null} if {@code context} is
     *         {@code null}, empty if no ID could be made
     */
    public static String getClientId(Context context) {
	String iMac = null, iDeviceId = null, clientID = null;
	ClientIdStore store = null;

	if (context != null) {
	    store = new ClientIdStore(context);
	    clientID = store.getClientId();

	    if (clientID == null || "".equals(clientID)) {
		store.openAndLock();

		iMac = getMac(context);

		if (iMac != null && !"".equals(iMac)) {
		    boolean bIgnored = false;
		    Pattern p;
		    for (String matchUrl : ignoredMacPatterns) {
			p = Pattern.compile(matchUrl, Pattern.CASE_INSENSITIVE);
			if (p.matcher(iMac).find()) {
			    bIgnored = true;
			    break;
			}
		    }
		    if (bIgnored)
			iMac = null;
		}
		// Fall back to the device ID, then to the Android ID
		if (iMac == null || "".equals(iMac)) {
		    iDeviceId = getDeviceId(context);
		    if (iDeviceId == null || "".equals(iDeviceId)) {
			iDeviceId = getAndroidId(context);
		    }
		    iMac = iDeviceId;
		}

		if (TextUtils.isEmpty(iMac = ClientInfo.digestHex(iMac))) {
		    clientID = "";
		}
		else {
		    clientID = store.saveClientId(iMac);
		    store.unlock();
		}
	    }
	}

	return clientID;
    }

    /**
     * Get device id.
     */
    private static String getDeviceId(Context context) {
	if (context == null)
	    return null;
	TelephonyManager mTelephonyMgr = (TelephonyManager) context
		.getSystemService(Context.TELEPHONY_SERVICE);
	if (mTelephonyMgr == null)
	    return "";
	String iDeviceId = mTelephonyMgr.getDeviceId();
	if (iDeviceId == null)
	    iDeviceId = "";

	return iDeviceId;
    }

    /**
     * Get MAC address.
     */
    private static String getMac(Context context) {
	if (context == null)
	    return null;
	WifiManager wifiManager = (WifiManager) context
		.getSystemService(Context.WIFI_SERVICE);
	if (wifiManager == null)
	    return "";
	String iMacAddress = wifiManager.getConnectionInfo().getMacAddress();
	if (iMacAddress == null)
	    iMacAddress = "";

	return iMacAddress;
    }

    /**
     * Get Android ID.
     */
    public static String getAndroidId(Context context) {
	if (context == null)
	    return null;
	ContentResolver cr = context.getContentResolver();
	return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID) + "";
    }

    /**
     * Get the hexadecimal string of the digest of the value.
     */
    private static String digestHex(String value) {
	MessageDigest md;
	byte[] digestBytes;
	String valueHash = "";

	if (value.length() >= 0) {
	    try {
		md = MessageDigest.getInstance("");
		digestBytes = md.digest(value.getBytes());
		for (int i = 0; i < digestBytes.length; ++i) {
		    int val = ((int) digestBytes[i]) & 0xFF;
		    if (val < 16) {
			valueHash += "0" + Integer.toHexString(val);
		    }
		    else {
			valueHash += Integer.toHexString(val);
		    }
		}
		return valueHash;
	    }
	    catch (Exception e) {
	    }
	}

	return null;
    }

    /**
     * Returns the HMAC MD5 version of the specific string.
     * 
     * @param value
     *            The string to be signed.
     * @param key
     *            The secret key to sign the string with.
     * @return The formatted HMAC bytes, or an empty string on failure
     */
    public static String hmacMd5(String value, String key) {
	try {
	    Mac mac = Mac.getInstance("HmacMD5");
	    SecretKeySpec secret = new SecretKeySpec(key.getBytes(), mac
		.getAlgorithm());
	    mac.init(secret);
	    byte[] result = mac.doFinal(value.getBytes());
	    StringBuilder sb = new StringBuilder();
	    for (byte b : result) {
		sb.append(String.format("", b));
	    }
	    return sb.toString();
	}
	catch (NoSuchAlgorithmException e) {
	    e.printStackTrace();
	}
	catch (InvalidKeyException e) {
	    e.printStackTrace();
	}
	catch (IllegalArgumentException e) {
	    // an empty key
	    e.printStackTrace();
	}
	return "";
    }

    /**
     * Get version name of the package.
     * 
     */
    private static String getVersionName(Context context, String pack) {
	PackageManager manager = context.getPackageManager();
	String name = "";
	try {
	    PackageInfo info = manager.getPackageInfo(pack, 0);
	    name = info.versionName;
	}
	catch (PackageManager.NameNotFoundException e) {
	    e.printStackTrace();
	}
	return name;
    }

    /**
     * Get version name of current package.
     * 
     */
    public static String getAppVersion(Context context) {
	return getVersionName(context, context.getPackageName());
    }

    /**
     * Check if there is update for current client. The returned map holds
     * the latest version information and an "isUpdateFlag" entry.
     * 
     * @param channelId
     *            The channel ID sent to the update server.
     */
    public static Map checkUpdate(Context context, String channelId) {
	Map<String, String> newVersion = new HashMap<String, String>();
	String version = String.valueOf(getAppVersion(context));
	newVersion = fetchLatestVersion(context, channelId);
	if ("".equals(newVersion.get("status"))) {
	    if (ClientInfo.isNewerVersion(version, (String) newVersion
		    .get(""))) {
		newVersion.put("isUpdateFlag", "1");
	    }
	    else {
		newVersion.put("isUpdateFlag", "0");
	    }
	}
	else if ("error".equals(newVersion.get("status"))) {
	    newVersion.put("isUpdateFlag", "3");
	}
	return newVersion;
    }

    /**
     * Compare two version
     * 
     * @return true if iNewVer is greater than iCurVer, otherwise false
     */
    private static Boolean isNewerVersion(String iCurVer, String iNewVer) {
	String[] iCurVerSub = iCurVer.split("\\.");
	String[] iNewVerSub = iNewVer.split("\\.");

	int iCurLen = iCurVerSub.length;
	int iNewLen = iNewVerSub.length;
	int iMaxLen = iCurLen > iNewLen ? iCurLen : iNewLen;

	String ws1[] = new String[iMaxLen];
	String ws2[] = new String[iMaxLen];

	if (!(iCurLen <= 0 || iNewLen <= 0)) {
	    int i = 0, j = 0;
	    for (i = 0; i < ws1.length; i++) {
		for (j = 0; j < iCurVerSub.length; j++) {
		    if (i > j)
			ws1[i] = "0";
		    else if (i == j)
			ws1[i] = iCurVerSub[j];
		}
	    }
	    for (i = 0; i < ws2.length; i++) {
		for (j = 0; j < iNewVerSub.length; j++) {
		    if (i > j)
			ws2[i] = "0";
		    else if (i == j)
			ws2[i] = iNewVerSub[j];
		}
	    }

	    for (i = 0; i < iMaxLen; i++) {
		if (versionPart(ws2[i]) > versionPart(ws1[i]))
		    return true;
		else if (versionPart(ws2[i]) < versionPart(ws1[i]))
		    return false;
	    }
	}
	return false;
    }

    /**
     * The number the version part starts with, e.g. 1 for "1 beta"; 0 if it starts with none or
     * with more digits than an int holds.
     */
    public static int versionPart(String part) {
	int end = 0;
	while (end < part.length() && Character.isDigit(part.charAt(end)))
	    end++;
	try {
	    return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
	} catch (NumberFormatException e) {
	    return 0;
	}
    }

    /**
     * Fetch latest version information from remote server.
     */
    private static Map fetchLatestVersion(final Context context,
	    String channelId) {
	Map<String, String> param = new HashMap<String, String>();
	String url = "http://update.example/index.php/tools/latest_version.php?";
	String packName = context.getPackageName();
	String key = ClientInfo.hmacMd5(channelId, "");
	param.put("channelID", channelId);
	param.put("secretKey", key);
	param.put("packName", packName);
	param.put("locale", LocaleHelper.getLocale());

	String postReq = requestUrl(url, param);
	Map<String, String> latestVer = new HashMap<String, String>();

	if (postReq == null || "".equals(postReq)) {
	    latestVer.put("status", "error");
	    return latestVer;
	}
	JSONObject jsonObj;
	try {
	    jsonObj = new JSONObject(postReq);
	}
	catch (JSONException e1) {
	    e1.printStackTrace();
	    latestVer.put("status", "error");
	    return latestVer;
	}
	try {
	    String packValue = jsonObj.getString("status");

	    if (packValue.equals("")) {
		latestVer.put("status", packValue);
		String packValue2 = jsonObj.getString("latest_ver_info");
		JSONObject jsonObj2 = new JSONObject(packValue2);

		latestVer.put("release_date", jsonObj2
			.getString("release_date"));
		latestVer.put("", jsonObj2
			.getString(""));
		latestVer.put("ver_change", jsonObj2.getString("ver_change"));
		latestVer.put("apk_url", jsonObj2.getString("apk_url"));
		latestVer.put("pack_name", jsonObj2.getString("pack_name"));
		latestVer.put("pack_size", jsonObj2.getString("pack_size"));
		latestVer.put("locale", jsonObj2.getString("locale"));
	    }
	    else {
		latestVer.put("status", "error");
	    }
	}
	catch (JSONException e) {
	    e.printStackTrace();
	}

	return latestVer;
    }

    /**
     * Request an URL.
     * 
     * @param url
     *            The URL required to be requested.
     * @param paramsup
     *            The parameters to be attached to URL in a "GET" method.
     * @return The response body, or an empty string on failure
     */
    private static String requestUrl(String url, Map paramsup) {
	String result = "";
	String inStr = "";
	StringBuilder getRequest = new StringBuilder();

	if (paramsup != null && !paramsup.isEmpty()) {
	    for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) paramsup
		    .entrySet())) {
		getRequest.append(entry.getKey()).append('=')
			.append(entry.getValue()).append('&');
	    }
	    getRequest.deleteCharAt(getRequest.length() - 1);
	}
	HttpGet request = new HttpGet(url + getRequest);
	try {
	    DefaultHttpClient httpClient = new DefaultHttpClient();
	    HttpResponse response = httpClient.execute(request);
	    if (response.getStatusLine().getStatusCode() == 200) {
		result = EntityUtils.toString(response.getEntity());
	    }
	    else {
		result = inStr;
	    }
	}
	catch (ClientProtocolException e) {
	    e.printStackTrace();
	}
	catch (IOException e) {
	    e.printStackTrace();
	}
	catch (IllegalArgumentException e) {
	    result = inStr;
	}

	return result;
    }

    /**
     * Get channel ID.
     */
    public static String getChannel(Context context) {
	String CHANNEL_KEY = "RALVOTO_CHANNEL";
	String CHANNEL_VALUE = "";
	try {
	    ApplicationInfo appInfo = context.getPackageManager()
		    .getApplicationInfo(context.getPackageName(),
			    PackageManager.GET_META_DATA);
	    CHANNEL_VALUE = appInfo.metaData.getString(CHANNEL_KEY);
	}
	catch (Exception e) {
	    e.printStackTrace();
	}
	return CHANNEL_VALUE;
    }

}
