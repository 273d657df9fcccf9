/*
 * Reads the cached notification, copies its last entry into the guide activity's notice fields and
 * reports progress to the activity's handler. Message 5 means there is no usable notice: the
 * result is null, has another type, or has an empty list. Message 4 means the texts are ready, and
 * message 6 follows once the icon bitmap load returns. The handler reads the fields written here,
 * so each field is assigned before the message that announces it.
 */
package mobi.ralvoto.guide;

import android.os.Message;

import java.util.ArrayList;
import java.util.Map;

import mobi.ralvoto.guide.net.BitmapLoader;
import mobi.ralvoto.guide.notification.NotificationCache;
import mobi.ralvoto.guide.notification.NotificationResult;
import mobi.ralvoto.guide.notification.ResultType;

final class GuideLoadRunnable implements Runnable {
    final Guide_Activity activity;

    GuideLoadRunnable(Guide_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        NotificationResult notification = this.activity.imageCache.getNotification();
        if (notification != null) {
            NotificationCache imageCache = this.activity.imageCache;
            Boolean isShowable;
            // Only TYPE_OK and TYPE_SHOWN results are shown; every other type falls through to
            // message 5.
            if (notification != null && (notification.getType() == ResultType.TYPE_OK || notification.getType() == ResultType.TYPE_SHOWN)) {
                isShowable = true;
            } else {
                isShowable = false;
            }
            if (isShowable.booleanValue()) {
                this.activity.noticeUrl = notification.getApkUrl();
                ArrayList notifications = notification.getNotifications();
                if (notifications == null || notifications.size() <= 0) {
                    Message message = new Message();
                    message.what = 5;
                    this.activity.handler.sendMessage(message);
                    return;
                } else {
                    // The last entry is the one shown
                    Map map = (Map) notifications.get(notifications.size() - 1);
                    this.activity.noticeVersion = (String) map.get("bID");
                    this.activity.noticeTitle = (String) map.get("strTitle");
                    this.activity.noticeSummary = (String) map.get("strDescription");
                    this.activity.noticeIconUrl = (String) map.get("urlIcon");
                    this.activity.noticePackage = (String) map.get("strAppPackName");
                    // Saves the entry's id as the last seen notification. A bID that is not an
                    // integer makes Integer.valueOf throw, which ends run before messages 4 and 6
                    // are sent.
                    this.activity.prefs.edit().putInt("last_notification_id_key", Integer.valueOf(this.activity.noticeVersion).intValue()).commit();
                    Message message2 = new Message();
                    message2.what = 4;
                    this.activity.handler.sendMessage(message2);
                    // Message 4 goes out before this load so the texts appear while the icon is
                    // still loading. A null result makes the handler fall back to the default icon
                    // on message 6.
                    this.activity.backgroundBitmap = BitmapLoader.getInstance(this.activity.getApplicationContext()).loadBitmap(this.activity.noticeIconUrl, Boolean.valueOf(true));
                    Message message3 = new Message();
                    message3.what = 6;
                    this.activity.handler.sendMessage(message3);
                    return;
                }
            } else {
                Message message4 = new Message();
                message4.what = 5;
                this.activity.handler.sendMessage(message4);
                return;
            }
        }
        Message message5 = new Message();
        message5.what = 5;
        this.activity.handler.sendMessage(message5);
    }
}
