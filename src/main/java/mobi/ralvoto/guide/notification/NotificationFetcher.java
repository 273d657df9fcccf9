/*
 * Builds one GET URL from the package name, client ID, channel, the cache's current locale and
 * lastNotificationId, plus an HMAC-MD5 of the package name. It then polls that URL until a
 * response parses as TYPE_OK and is written to the cache. The URL is fixed before the loop, so
 * locale or id changes during retries are not picked up.
 */
package mobi.ralvoto.guide.notification;

import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * NotificationFetcher is responsible for getting the latest notification from the server.
 */
final class NotificationFetcher implements Runnable {
    final NotificationCache cache;
	final String packageName;
	final String clientId;
	final String channelId;

	NotificationFetcher(NotificationCache cache, String packageName, String clientId, String channelId) {
        this.cache = cache;
		this.packageName = packageName;
		this.clientId = clientId;
		this.channelId = channelId;
	}

	@Override
	public final void run() {
		StringBuilder sb = new StringBuilder();
		// The hex digest of the package name is sent as the secretKey parameter.
		String secretKey = NotificationCache.hmacMd5(packageName, "YOUR_SECRET_KEY");
		sb.append("http://3g.vendor.example/index.php/tools/fetch_notifications_v5.php");
		sb.append("?packName=").append("org.vendor.messages7");
		sb.append("&sourcePackID=").append(packageName);
		sb.append("&clientID=").append(clientId);
		sb.append("&locale=").append(cache.locale);
		sb.append("&channelID=").append(channelId);
		sb.append("&secretKey=").append(secretKey);
		// A negative id, meaning none seen yet, is sent as 0.
		sb.append("&lastNotificationID=").append(cache.lastNotificationId < 0 ? "0" : cache.lastNotificationId);
		final String requestUrl = sb.toString();

		// retries every five minutes until a valid notification response is cached
		int retryCount = 0;
		// retryCount only grows, so the condition stays true and the thread ends through the
		// return after a successful write.
		do {
			if (retryCount > 0) {
				try {
					// The first attempt is immediate, and later ones wait 300000 ms; an interrupt
					// only shortens the wait.
					Thread.sleep(1000 * 60 * 5);
				} catch (InterruptedException e) {
				}
			}

			try {
				HttpResponse response = NotificationCache.createHttpClient().execute(new HttpGet(requestUrl));
				final int statusCode = response.getStatusLine().getStatusCode();
			 
				if (statusCode == HttpStatus.SC_OK) {
					// process the response
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						final String json = EntityUtils.toString(entity);
						JSONObject jsonObj = new JSONObject(json);
						NotificationResult fetched = cache.parseNotification(jsonObj);
						if ((fetched != null) && (fetched.type == ResultType.TYPE_OK)) {
							// An empty list is cached as already shown, so getNotification returns
							// TYPE_SHOWN for it. A non-empty list is cached unshown, and the
							// current time keeps it valid for the rest of today.
							cache.writeCache(jsonObj, fetched.notifications.size() <= 0, new Date().getTime());
							return;
						}
					}
				}
			} catch (Exception e) {
			}
			// A non-200 status, empty entity, parse failure, non-OK status or swallowed exception
			// all lead here and retry.
			retryCount++;
		} while (retryCount > 0);
	}
}
