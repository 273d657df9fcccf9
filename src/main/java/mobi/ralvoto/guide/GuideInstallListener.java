/*
 * Handles the guide's install button. If the promoted app is already installed it is opened;
 * otherwise the user is sent to a store page or an APK download. The target comes from noticeUrl
 * and noticePackage, filled in by GuideLoadRunnable or by the handler's fallback. When no URL was
 * received, the distribution channel decides where to go.
 */
package mobi.ralvoto.guide;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import mobi.ralvoto.guide.download.ApkDownloader;
import mobi.ralvoto.guide.net.RalvotoApi;
import mobi.ralvoto.market.MarketOpener;

final class GuideInstallListener implements View.OnClickListener {
    final Guide_Activity activity;

    GuideInstallListener(Guide_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A non-null launch intent means the package is installed, so that app is started and
        // nothing is downloaded.
        Intent launchIntent = ApkDownloader.getLaunchIntent(this.activity, this.activity.noticePackage);
        if (launchIntent != null) {
            this.activity.startActivity(launchIntent);
            return;
        }
        MarketOpener marketOpener = new MarketOpener(this.activity);
        if (TextUtils.isEmpty(this.activity.noticeUrl)) {
            // No URL from the server: pick the store by distribution channel
            String channel = RalvotoApi.getChannelId(this.activity);
            // The checks run in this order and the first substring match wins; a channel that
            // matches none of them leaves the click doing nothing.
            if (channel.contains("google")) {
                marketOpener.open("market://details?id=org.ralvoto.messages7");
                return;
            } else if (channel.contains("samsung")) {
                marketOpener.open("samsungapps://ProductDetail/org.ralvoto.messages7");
                return;
            } else if (channel.contains("amazon")) {
                marketOpener.open("amzn://apps/android?p=org.ralvoto.messages7");
                return;
            } else if (channel.contains("ralvoto")) {
                ApkDownloader.getInstance(this.activity).startDownload("http://files.example/apks/messages7-latest.apk", "org.ralvoto.messages7", this.activity.doneText, this.activity.targetClassName, null);
                return;
            } else {
                return;
            }
        }
        // A URL with one of the store scheme prefixes goes to MarketOpener. Any other value, such
        // as an http link, goes to the downloader together with the notice package.
        if (this.activity.noticeUrl.startsWith("market") || this.activity.noticeUrl.startsWith("samsungapps") || this.activity.noticeUrl.startsWith("amzn")) {
            marketOpener.open(this.activity.noticeUrl);
        } else {
            ApkDownloader.getInstance(this.activity).startDownload(this.activity.noticeUrl, this.activity.noticePackage, this.activity.doneText, this.activity.targetClassName, null);
        }
    }
}
