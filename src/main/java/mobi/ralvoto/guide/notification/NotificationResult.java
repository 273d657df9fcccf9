/*
 * Carries one parse outcome from parseNotification: TYPE_OK, TYPE_SHOWN or TYPE_ERROR. With it go
 * the response's apk_url and the parsed notification list.
 */
package mobi.ralvoto.guide.notification;

import java.util.ArrayList;

/**
 * Holder object for notification fetching result.
 *
 */
public final class NotificationResult {
	final NotificationCache cache;
	ResultType type;

	String apkUrl; // apk_url of the response

	/**
	 * Each element is a HashMap keyed by the JSON field names copied in parseNotification, with
	 * bID kept as a String; null on every error.
	 */
	ArrayList notifications; // notifications, may be empty or null
	
	NotificationResult(NotificationCache cache, ResultType type, String apkUrl, ArrayList notifications) {
		this.cache = cache;
		this.type = type;
		this.apkUrl = apkUrl;
		this.notifications = notifications;
	}

	public final ResultType getType() {
		return type;
	}

	public final String getApkUrl() {
		return apkUrl;
	}

	public final ArrayList getNotifications() {
		return notifications;
	}
}
