/*
 * Keeps one process-wide cache of server notifications as a JSON file on external storage, named
 * by app version and locale. A file counts only if its cacheTime falls on today's local date.
 * Construction and getNotification read the file, and a missing, stale or error result starts a
 * NotificationFetcher thread, at most one at a time. The fetcher parses through parseNotification,
 * which also raises lastNotificationId, and saves through writeCache. getNotification rewrites an
 * OK result as shown, so later reads return TYPE_SHOWN.
 */
package mobi.ralvoto.guide.notification;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import mobi.ralvoto.guide.net.RalvotoApi;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * a singleton, helps to fetch notification from server and persist in phone
 */
public final class NotificationCache {

	static NotificationCache instance;
	/**
	 * The single fetch thread, checked and replaced under the instance lock in startFetchThread.
	 */
	private Thread fetchThread;
	Context context;
	/**
	 * Highest bID parsed so far; -1 means none and is requested as 0; reset whenever the locale
	 * changes.
	 */
	int lastNotificationId = -1;
	/**
	 * Locale.getDefault().toString(), for example "en_US"; it forms part of both the file name and
	 * the request.
	 */
	String locale;
	String appVersion;

	private synchronized NotificationResult startFetchThread() {

		// A thread is started only when none is alive; the method always returns null.
		if ((fetchThread == null) || (!fetchThread.isAlive())) {
			// Refreshes appVersion and returns the full channel ID, which the fetcher sends
			// unchanged.
			String channel = readAppVersion();
			refreshLocale(this);
			String clientId = RalvotoApi.getClientId(context);
			String sourceID = context.getPackageName();
			fetchThread = new Thread(new NotificationFetcher(this, sourceID, clientId, channel));
			fetchThread.setName("pull notification");
			fetchThread.start();
		}
		return null;
	}

	private NotificationCache(Context context) {
		this.context = context;
		refreshLocale(this);
		readAppVersion();

		if (RalvotoApi.isNetworkAvailable(context)) {
			JSONObject json = readCache();
			NotificationResult existingData = null;
			if (json == null) {
				existingData = null;
			} else {
				existingData = parseNotification(json);
			}

			// The constructor fetches only when a network is available and no usable cache exists;
			// a cached OK or SHOWN result starts nothing.
			if ((existingData == null) || (existingData.type == ResultType.TYPE_ERROR)) {
				startFetchThread();

			} else if ((existingData != null) && (existingData.type == ResultType.TYPE_OK)) {
				if (existingData.notifications.size() > 0) {
				}
			}
		}
	}

	private String readAppVersion() {
		String channel = RalvotoApi.getChannelId(context);
		// Example: "store-2.1" gives "2.1"; "release" or "-x" (dash at index 0) keep the whole
		// string.
		int pos = channel.indexOf('-');
		if (pos > 0) {
			appVersion = channel.substring(pos + 1);
		} else {
			appVersion = channel;
		}
		return channel;
	}

	public static synchronized NotificationCache getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationCache(context);
		} else {
			// An existing instance keeps its first Context; only the locale is rechecked.
			refreshLocale(instance);
		}
		return instance;
	}

	private static void refreshLocale(NotificationCache instance2) {
		if (instance2 != null) {
			String l = Locale.getDefault().toString();
			// A new locale also changes the cache file name, so the other locale's file is never
			// read.
			if (!l.equalsIgnoreCase(instance2.locale)) {
				instance2.locale = l;
				instance2.lastNotificationId = -1;
			}
		}
	}
	
    /**
     * Returns the HMAC-MD5 as lowercase hex, 32 characters for the 16-byte digest, or "" if the
     * algorithm or key is rejected; both strings are encoded with the platform default charset.
     */
    static String hmacMd5(String value, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes(), mac.getAlgorithm()));

            byte[] bytes = mac.doFinal(value.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bytes) {
                // Formatter treats a negative byte as unsigned here, so (byte) -1 prints as "ff".
                stringBuilder.append(String.format("%02x", b));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        }
        return "";
    }

	private File getCacheFile() {
		// Returns null when external storage is not mounted or the directory cannot be created,
		// and callers then skip reading or writing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String APP_ID = Environment.getExternalStorageDirectory().toString()
					+ File.separator + ".vendor" + File.separator + "notification";
			File appIDFile = new File(APP_ID);
			if (appIDFile.exists() || appIDFile.mkdirs()) {
				// Example: appVersion "2.1" and locale "en_US" give "2.1_en_US_notification".
				String NOTIFYFILE = appVersion + "_" + locale + "_notification";
				return new File(APP_ID, NOTIFYFILE);
			}
		}
		return null;
	}

	private JSONObject readCache() {
		DataInputStream fis = null;
		try {
			File cacheFile = getCacheFile();
			if ((cacheFile == null) || (!cacheFile.exists())) {
				return null;
			}

			fis = new DataInputStream(new FileInputStream(cacheFile));
			// readUTF matches writeUTF in writeCache: a length-prefixed modified UTF-8 string.
			String json = fis.readUTF();
			JSONObject jo = new JSONObject(json);
			// A file without cacheTime is treated as absent and null is returned.
			if (jo.has("cacheTime")) {
				long cacheTime = jo.getLong("cacheTime");
				// Compares local year, month and day, so data cached at 23:59 is stale one minute
				// later.
				Date cacheDate = new Date(cacheTime);
				Date curDate = new Date();
				// same day
				if ((cacheDate.getYear() == curDate.getYear()) && (cacheDate.getMonth() == curDate.getMonth()) && (cacheDate.getDate() == curDate.getDate())) {
					return jo;
				}
			}
		} catch (Exception e) {
			Log.d("EMNotification", "getJSONNotification " + e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					Log.d("EMNotification", "getJSONNotification close stream exception " + e);
				}
			}
		}
		return null;
	}

	/**
	 * An OK result is returned as OK this time, but the file is rewritten with hasShown true, so
	 * later calls on the same day see TYPE_SHOWN.
	 */
	public synchronized NotificationResult getNotification() {
		JSONObject json = readCache();
		NotificationResult result = null;
		if (json == null) {
			result = null;
		} else {
			result = parseNotification(json);
		}

		if ((result != null) && (result.type == ResultType.TYPE_OK)) {
			// cacheTime 0 is not written, but the JSON read back still carries its original
			// cacheTime, so the same-day check is kept.
			writeCache(json, true, 0);
		}

		if ((result == null) || (result.type == ResultType.TYPE_ERROR)) {
			startFetchThread();
		}

		return result;
	}

	/**
	 * hasShown is always overwritten, and cacheTime only when positive. FileOutputStream truncates
	 * an existing file. A string over 65535 encoded bytes makes writeUTF throw, which is logged
	 * here.
	 */
	final void writeCache(JSONObject json, boolean checkShown, long cacheTime) {
		DataOutputStream fos = null;

		try {
			if (json != null) {
				json.put("hasShown", checkShown);
				if (cacheTime > 0) {
					json.put("cacheTime", cacheTime);
				}

				File cacheFile = getCacheFile();
				if (cacheFile == null) {
					return;
				}

				if (!cacheFile.exists()) {
					if (cacheFile.createNewFile()) {
						fos = new DataOutputStream(new FileOutputStream(cacheFile));
					}
				} else {
					fos = new DataOutputStream(new FileOutputStream(cacheFile));
				}

				if (fos != null) {
					String str = json.toString();
					fos.writeUTF(str);
				}
			}
		} catch (Exception e) {
			Log.e("EMNotification", "cacheNotification exception " + e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					Log.e("EMNotification", "cacheNotification close stream exception " + e);
				}
			}
		}
	}

	/**
	 * Null JSON, a missing apk_url or status, a missing item field, or a non-numeric bID yields
	 * TYPE_ERROR. A status other than "ok" yields TYPE_ERROR but keeps apkUrl. "ok" with hasShown
	 * true yields TYPE_SHOWN; otherwise TYPE_OK.
	 */
	final NotificationResult parseNotification(JSONObject json) {
		if (json == null) {
			return new NotificationResult(this, ResultType.TYPE_ERROR, null, null);
		} else {
			try {
				String status = json.getString("status");
				String apkUrl = json.getString("apk_url");

				if (status.equals("ok")) {
					ResultType resultType = ResultType.TYPE_OK;
					if ((json.has("hasShown")) && (json.getBoolean("hasShown") == true)) {
						resultType = ResultType.TYPE_SHOWN;
					}

					JSONArray notificationArray = json.getJSONArray("latest_notification_info");
					ArrayList notificationList = new ArrayList();
					// Tracks the largest bID: "7", "12", "9" give 12. lastNotificationId below
					// only rises, and an empty array moves -1 to 0.
					int id = 0;
					if (notificationArray != null) {
						for (int i = 0; i < notificationArray.length(); i++) {
							JSONObject notificationJson = notificationArray.getJSONObject(i);
							// add notification to list
							String fetchId = notificationJson.getString("bID");
							int fetchIdNumber = Integer.parseInt(fetchId);
							if (id <= fetchIdNumber) {
								id = fetchIdNumber;
							}
							HashMap item = new HashMap();
							item.put("bID", fetchId);
							item.put("locale", notificationJson.getString("locale"));
							item.put("strAppPackName", notificationJson.getString("strAppPackName"));
							item.put("strTitle", notificationJson.getString("strTitle"));
							item.put("strDescription", notificationJson.getString("strDescription"));
							item.put("urlDetails", notificationJson.getString("urlDetails"));
							item.put("updateTime", notificationJson.getString("updateTime"));
							item.put("urlIcon", notificationJson.getString("urlIcon"));
							item.put("strType", notificationJson.getString("strType"));
							notificationList.add(item);
						}
					}

					if (lastNotificationId < id) {
						lastNotificationId = id;
					}

					return new NotificationResult(this, resultType, apkUrl, notificationList);
				} else {
					return new NotificationResult(this, ResultType.TYPE_ERROR, apkUrl, null);
				}
			} catch (Exception e) {
				return new NotificationResult(this, ResultType.TYPE_ERROR, null, null);
			}
		}
	}

	/**
	 * Builds a new client on each call with a 5 s connect timeout, a 200 s read timeout and UTF-8
	 * content charset, falling back to a default client if setup throws.
	 */
	static HttpClient createHttpClient() {
		HttpClient mHttpClient = null;
		try {
			final HttpParams httpParams = new BasicHttpParams();
			int CONNECTION_TIMEOUT = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);

			final int SOCKET_TIMEOUT = 200000;
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
			HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

			mHttpClient = new DefaultHttpClient(httpParams);
		} catch (Exception e) {
			mHttpClient = new DefaultHttpClient();
		}

		return mHttpClient;
	}
}
