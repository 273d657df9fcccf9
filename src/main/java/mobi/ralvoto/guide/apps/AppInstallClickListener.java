/*
 * Starts the download for one app row through the shared ApkDownloader, using the row captured by
 * position and the adapter's referrer.
 */
package mobi.ralvoto.guide.apps;

import android.view.View;

import mobi.ralvoto.guide.download.ApkDownloader;

final class AppInstallClickListener implements View.OnClickListener {
    final int position;
    final AppListAdapter adapter;

    AppInstallClickListener(AppListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        ApkDownloader apkDownloader = ApkDownloader.getInstance(adapter.context);
        String iconUrl = ((AppInfo) adapter.apps.get(position)).getIconUrl();
        String packageName = ((AppInfo) adapter.apps.get(position)).getPackageName();
        // The arguments are, in order, the row's icon URL, package name and title, the adapter's
        // referrer and the row's download URL.
        apkDownloader.startDownload(iconUrl, packageName, ((AppInfo) adapter.apps.get(position)).getTitle(), adapter.referrer, ((AppInfo) adapter.apps.get(position)).getDownloadUrl());
    }
}
