/*
 * Runnable that switches the cloud files screen between its content and failure layouts depending
 * on whether the static datas list is empty, and notifies the adapter only when there are rows.
 */
package org.ralvoto.messages.activity;

import android.view.View;

final class MyCloudFilesEmptyUpdater implements Runnable {

	final MyCloudFilesActivity activity;

	MyCloudFilesEmptyUpdater(MyCloudFilesActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if (MyCloudFilesActivity.datas.size() == 0) {
			activity.contentLayout.setVisibility(View.GONE);
			activity.failLayout.setVisibility(View.VISIBLE);
		} else {
			activity.failLayout.setVisibility(View.GONE);
			activity.contentLayout.setVisibility(View.VISIBLE);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
