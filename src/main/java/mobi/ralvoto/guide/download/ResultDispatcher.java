/*
 * Runs on its own thread after a successful fetch. It replaces the placeholder icons of the
 * current app, its dependencies and its options with bitmaps loaded from each entry's
 * getDownloadUrl. It then sends the same GuideData to the task's handler as what 3. The AppInfo
 * objects it changes are the ones already delivered with what 0.
 */
package mobi.ralvoto.guide.download;

import android.graphics.Bitmap;
import android.os.Message;

import java.util.ArrayList;

import mobi.ralvoto.guide.apps.AppInfo;
import mobi.ralvoto.guide.apps.GuideData;

final class ResultDispatcher implements Runnable {
	final GuideFetchTask owner;
	final GuideData data;

	ResultDispatcher(GuideFetchTask owner, GuideData data) {
		this.owner = owner;
		this.data = data;
	}

	@Override
	public final void run() {
		try {
			// Sleeps 200 ms first; an interruption is only logged and loading continues.
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		final Message msg = new Message();
		final AppInfo currentApp = data.getCurrentApp();
		final ArrayList<AppInfo> depends = data.getDependencies();
		final ArrayList<AppInfo> options = data.getOptions();
		if (currentApp != null) {
			if (currentApp != null && currentApp.getDownloadUrl() != null) {
				Bitmap bitmap = owner.settings.loadBitmap(currentApp.getDownloadUrl(), true);
				currentApp.setIcon(bitmap);
			}
			msg.what = 3;
			// depends and options are not null-checked; this runs only after a STATUS_OK parse,
			// where currentApp, dependencies and options are set together.
			for (int i = 0; i < depends.size(); i++) {
				AppInfo appdepends = depends.get(i);
				if (appdepends != null && appdepends.getDownloadUrl() != null) {
					Bitmap bitmap = owner.settings.loadBitmap(appdepends.getDownloadUrl(), true);
					appdepends.setIcon(bitmap);
				}
			}
			for (int i = 0; i < options.size(); i++) {
				AppInfo appoptions = options.get(i);
				if (appoptions != null && appoptions.getDownloadUrl() != null) {
					Bitmap bitmap = owner.settings.loadBitmap(appoptions.getDownloadUrl(), true);
					appoptions.setIcon(bitmap);
				}
			}
			msg.obj = data;
			if (owner.handler != null) {
				owner.handler.sendMessage(msg);
			}
		} else {
			// With no current app nothing is sent to the handler.
			msg.what = 1;
		}
	}
}
