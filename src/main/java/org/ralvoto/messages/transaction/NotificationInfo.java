package org.ralvoto.messages.transaction;

import android.content.Context;
import android.content.Intent;

import org.ralvoto.messages7.R;

/**
 * What the new-message notification shows for the newest message of a source (SMS, MMS, room):
 * where a tap leads, the texts, its time and the count of unread messages.
 */
final class NotificationInfo {
    final Intent clickIntent;
    final String description;
    final CharSequence ticker;
    final long timeMillis;
    final String title;
    final int count;
    int type;
    String address;
    int secretType;
    int privacy;

    NotificationInfo(Intent clickIntent, String description, CharSequence ticker, long timeMillis,
                     String title, int count) {
        this.clickIntent = clickIntent;
        this.description = description;
        this.ticker = ticker;
        this.timeMillis = timeMillis;
        this.title = title;
        this.count = count;
    }

    long getTime() {
        return timeMillis;
    }

    void show(Context context, boolean isNew, int messageCount, int uniqueThreadCount) {
        MessagingNotification.updateNotification(context, clickIntent, description, R.drawable.icon,
                isNew, isNew ? ticker : null, timeMillis, title, messageCount, uniqueThreadCount);
    }
}
