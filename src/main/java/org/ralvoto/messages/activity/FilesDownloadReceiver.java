/*
 * Listens for the cloud download action and keeps FilesDownloadService's notifications in step
 * with each file, keyed by the file_digest extra. The service's static notificationIds map holds
 * the notification id of each digest still on screen. Tags 0, 3 and 4 update a notification's
 * text, tags 6 to 10 cancel it, and tags 1, 5 and unknown codes are ignored. After tags 3, 4 and 6
 * to 10, an empty map makes the service cancel all its notifications, and tag 6 then also stops
 * the service.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.ralvoto.messages7.R;

final class FilesDownloadReceiver extends BroadcastReceiver {
    final FilesDownloadService fDService;
    
    FilesDownloadReceiver(FilesDownloadService fDSer) {
        fDService = fDSer;
    }
    
    public final void onReceive(Context context, Intent intent) {
        if ("org.ralvoto.messages.cloud_down_loader_ACTION".equals(intent.getAction())) {
            Bundle bdle = intent.getExtras();
            // Bundle.getInt returns 0 when "tag" is absent, so a broadcast without a tag is
            // handled as a progress update.
            int i = bdle.getInt("tag");
            String digest = bdle.getString("file_digest");
            switch (i) {
                case 0:
                    // Tag 0 shows the loading text only for a digest that still has an id in the
                    // map; the map entry is kept.
                    if (FilesDownloadService.notificationIds.get(digest) != null) {
                        fDService.updateNotification(R.string.eag_loading_download, digest, false);
                    }
                    break;
                case 3:
                    if (FilesDownloadService.notificationIds.get(digest) != null) {
                        fDService.updateNotification(R.string.eag_finish_download, digest, true);
                    }
                    // The entry is removed even when no notification was shown, so later
                    // broadcasts for this digest change nothing.
                    FilesDownloadService.notificationIds.remove(digest);
                    if (FilesDownloadService.notificationIds.size() == 0) {
                        fDService.cancelAllNotifications();
                    }
                    break;
                case 4:
                    // Tag 4 shows the failure text but keeps the digest in the map, so the size
                    // check below cancels everything only if the map was already empty.
                    if (FilesDownloadService.notificationIds.get(digest) != null) {
                        fDService.updateNotification(R.string.eag_failure_download, digest, true);
                    }
                    if (FilesDownloadService.notificationIds.size() == 0) {
                        fDService.cancelAllNotifications();
                    }
                    break;
                case 1:
                    break;
                case 6:
                    if (FilesDownloadService.notificationIds.get(digest) != null) {
                        // Cancels using the digest as the notification tag and the id stored in
                        // the map for that digest.
                        fDService.notificationManager.cancel(digest, Integer.valueOf(FilesDownloadService.notificationIds.get(digest)).intValue());
                    }
                    FilesDownloadService.notificationIds.remove(digest);
                    // For tag 6 with no files left, every notification of the manager is cleared
                    // and the service stops itself; tags 7 to 10 only call cancelAllNotifications.
                    if (FilesDownloadService.notificationIds.size() == 0) {
                        fDService.notificationManager.cancelAll();
                        fDService.cancelAllNotifications();
                        fDService.stopSelf();
                    }
                    break;
                case 8:
                case 7:
                case 9:
                case 10:
                    if (FilesDownloadService.notificationIds.get(digest) != null) {
                        fDService.notificationManager.cancel(digest, Integer.valueOf(FilesDownloadService.notificationIds.get(digest)).intValue());
                    }
                    FilesDownloadService.notificationIds.remove(digest);
                    if (FilesDownloadService.notificationIds.size() == 0) {
                        fDService.cancelAllNotifications();
                    }
                    break;
                case 5:
                    break;
                default:
                    break;
            }
        }
    }
}
