package mobi.ralvoto.market;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Opens store pages and web links, downloads APK files and hands them to the installer.
 * A download reports to its Handler: 2 started (KEY_DATA = total bytes), 1 progress
 * (KEY_PROCESS = bytes so far), 3 done, 4 failed, 5 paused by cancelDownload, 8 not an APK
 * (URL = the link, to open instead); FILENAME is always the save path.
 */
public final class MarketOpener {
    private static final String KEY_DATA = "MSG_DOWNLOAD_DATA_KEY_DATA";
    private static final String KEY_PROCESS = "MSG_DOWNLOAD_DATA_KEY_PROCESS";
    private static final String KEY_FILENAME = "MSG_DOWNLOAD_DATA_FILENAME";
    private static final String KEY_URL = "MSG_DOWNLOAD_DATA_URL";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /** Save paths of the running downloads, with their cancel flags. */
    private static final HashMap<String, boolean[]> running = new HashMap<String, boolean[]>();

    private final Context context;

    public MarketOpener(Context context) {
        this.context = context.getApplicationContext();
    }

    private void start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** A store link (market:, samsungapps:, amzn:); without a store app the web is tried. */
    public final void open(String uri) {
        try {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (ActivityNotFoundException e) {
            if (uri.startsWith("market://")) {
                openUrl("https://play.google.com/store/apps/" + uri.substring("market://".length()));
            } else {
                e.printStackTrace();
            }
        }
    }

    public final void openUrl(String url) {
        try {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Hands a downloaded APK to the package installer. */
    public final void handleDownloaded(String savePath) {
        File file = new File(savePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".apkfiles", file),
                    APK_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
        }
        try {
            start(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url to savePath on its own thread; a partly saved file is resumed. A second call
     * for a path already downloading is ignored.
     */
    public final void startDownload(final String url, final String savePath, final Handler handler) {
        final boolean[] cancel = new boolean[1];
        synchronized (running) {
            if (running.containsKey(savePath)) {
                return;
            }
            running.put(savePath, cancel);
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    download(url, savePath, handler, cancel);
                } finally {
                    synchronized (running) {
                        running.remove(savePath);
                    }
                }
            }
        }).start();
    }

    /** Stops the download of savePath; what was saved stays for a later resume. */
    public final void cancelDownload(String savePath) {
        synchronized (running) {
            boolean[] cancel = running.get(savePath);
            if (cancel != null) {
                cancel[0] = true;
            }
        }
    }

    private static void send(Handler handler, int what, String savePath, String url, int total, int done) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString(KEY_FILENAME, savePath);
        data.putString(KEY_URL, url);
        data.putInt(KEY_DATA, total);
        data.putInt(KEY_PROCESS, done);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    static void download(String url, String savePath, Handler handler, boolean[] cancel) {
        File file = new File(savePath);
        long done = file.exists() ? file.length() : 0;
        HttpURLConnection conn = null;
        int total = 0;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(30 * 1000);
            if (done > 0) {
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            String type = conn.getContentType();
            if (code == 416) {
                // Nothing left to fetch: the file is whole.
                send(handler, 3, savePath, url, (int) done, (int) done);
                return;
            }
            if (code != 200 && code != 206) {
                send(handler, 4, savePath, url, 0, (int) done);
                return;
            }
            if (type != null && (type.startsWith("text/") || type.contains("html"))) {
                send(handler, 8, savePath, url, 0, 0);
                return;
            }
            if (code == 200) {
                done = 0;
            }
            total = (int) (done + conn.getContentLength());
            send(handler, 2, savePath, url, total, (int) done);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file, done > 0);
            byte[] buffer = new byte[8192];
            int read;
            int lastPercent = -1;
            try {
                while ((read = in.read(buffer)) != -1) {
                    if (cancel[0]) {
                        send(handler, 5, savePath, url, total, (int) done);
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        send(handler, 1, savePath, url, total, (int) done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            send(handler, 3, savePath, url, total, (int) done);
        } catch (Exception e) {
            e.printStackTrace();
            send(handler, 4, savePath, url, total, (int) done);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
