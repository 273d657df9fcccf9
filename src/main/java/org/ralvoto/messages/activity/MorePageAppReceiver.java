/*
 * On any broadcast, scans every app-hub row and deletes each one whose package DownloadManager
 * reports as installed, then notifies the More page's adapter.
 */
package org.ralvoto.messages.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.ralvoto.apphelper.apphub.AppHubDatabase;
import org.ralvoto.apphelper.apphub.DownloadManager;

final class MorePageAppReceiver extends BroadcastReceiver {

    final MorePage page;

    MorePageAppReceiver(MorePage page) {
        this.page = page;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Reads page.context and page.adapter directly, so both must be set before this receiver
        // gets a broadcast.
        final Cursor cursor = AppHubDatabase.getInstance(page.context)
                .queryAll();
        for (; cursor.moveToNext();) {
            String packageName = cursor.getString(2);
            if (DownloadManager.getInstance(page.context).isInstalled(
                    packageName)) {
                AppHubDatabase.getInstance(page.context).deleteByPackage(
                        packageName);
                // refresh runs once per deleted row, and each call requeries and replaces the
                // adapter's cursor; the loop walks its own separate cursor.
                page.adapter.refresh();
            }
        }
        cursor.close();

        page.adapter.notifyDataSetChanged();
    }
}
