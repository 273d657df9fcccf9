package mobi.ralvoto.guide.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;

import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.guide.net.GuideConstants;
import mobi.ralvoto.market.MarketOpener;
import mobi.ralvoto.res.R;

/**
 * Downloads the APKs the guide offers, shows their progress as notifications and opens the
 * installer when one is done. A self upgrade runs without a notification and closes the guide.
 */
public class apkDownLoaderService extends Service {
    /** The open guide screen, if any; set by Guide_Activity. */
    public static Guide_Activity guideActivity;

    private static final String CHANNEL_ID = "guide_download";

    private MarketOpener marketOpener;
    private NotificationManager notificationManager;
    private int running = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        marketOpener = new MarketOpener(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.guide_download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String url = intent != null ? intent.getStringExtra(GuideConstants.KEY_APK_URL) : null;
        if (url == null) {
            if (running == 0) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        String packageName = intent.getStringExtra(GuideConstants.KEY_APK_PACKAGE);
        String appName = intent.getStringExtra(GuideConstants.KEY_APK_NAME);
        boolean selfUpgrade = intent.getBooleanExtra(GuideConstants.KEY_SELF_UPGRADE, false);
        File dir = new File(getCacheDir(), GuideConstants.PATH_DOWNLOAD);
        String savePath = new File(dir, (packageName != null ? packageName : String.valueOf(url.hashCode())) + ".apk")
                .getPath();
        running++;
        marketOpener.startDownload(url, savePath,
                new DownloadHandler(this, appName, savePath.hashCode(), selfUpgrade));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final void showProgress(int id, String appName, int total, int done) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(appName)
                .setOngoing(true)
                .setProgress(total, done, total <= 0);
        notificationManager.notify(id, builder.build());
    }

    /** Ends one download; the service stops after the last. */
    final void finished(int id, boolean ok, String url, String savePath, boolean selfUpgrade) {
        notificationManager.cancel(id);
        if (ok) {
            if (selfUpgrade && guideActivity != null) {
                guideActivity.finish();
            }
            marketOpener.handleDownloaded(savePath);
        } else if (url != null) {
            marketOpener.openUrl(url);
        } else {
            Toast.makeText(this, R.string.guide_download_failed, Toast.LENGTH_SHORT).show();
        }
        running--;
        if (running <= 0) {
            stopSelf();
        }
    }

    /** Passes the download's messages on to the service, on the main thread. */
    static final class DownloadHandler extends Handler {
        private final apkDownLoaderService service;
        private final String appName;
        private final int id;
        private final boolean selfUpgrade;

        DownloadHandler(apkDownLoaderService service, String appName, int id, boolean selfUpgrade) {
            super(Looper.getMainLooper());
            this.service = service;
            this.appName = appName;
            this.id = id;
            this.selfUpgrade = selfUpgrade;
        }

        @Override
        public void handleMessage(Message msg) {
            int total = msg.getData().getInt("MSG_DOWNLOAD_DATA_KEY_DATA");
            int done = msg.getData().getInt("MSG_DOWNLOAD_DATA_KEY_PROCESS");
            String savePath = msg.getData().getString("MSG_DOWNLOAD_DATA_FILENAME");
            switch (msg.what) {
            case 1:
            case 2:
                if (!selfUpgrade) {
                    service.showProgress(id, appName, total, done);
                }
                break;
            case 3:
                service.finished(id, true, null, savePath, selfUpgrade);
                break;
            case 8:
                service.finished(id, false, msg.getData().getString("MSG_DOWNLOAD_DATA_URL"), savePath, selfUpgrade);
                break;
            case 4:
            case 5:
                service.finished(id, false, null, savePath, selfUpgrade);
                break;
            default:
                break;
            }
        }
    }
}
