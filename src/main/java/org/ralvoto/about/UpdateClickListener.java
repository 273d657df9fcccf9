/*
 * Serves the update dialog's positive button by starting a silent download of the owner's APK.
 */
package org.ralvoto.about;

import android.content.Context;
import android.view.View;

import mobi.ralvoto.guide.download.ApkDownloader;

final class UpdateClickListener implements View.OnClickListener {
	final AboutUs owner;
	final Context context;

	UpdateClickListener(AboutUs owner,Context context) {
		this.owner = owner;
		this.context=context;
	}

	@Override
	public final void onClick(View view) {
        	// apkUrl was stored before the dialog appeared; the app label passed along may be
        	// null.
        	String param = this.owner.getAppName();
			ApkDownloader.getInstance(context)
     		.startSilentDownload(this.owner.apkUrl,context.getPackageName(),param);
	}
}
