/*
 * Backs an about screen. checkUpdate runs UpdateCheckTask on a new thread; that task stores apkUrl
 * and verChange here and posts to updateHandler, where AboutUsMessageHandler shows an update
 * dialog or a toast. openWebPage opens a page whose query carries the client, channel and locale.
 * cancel sets the flag that the handler reads when no update is found.
 */
package org.ralvoto.about;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import cn.belrotor.client.ClientInfo;
import cn.belrotor.client.LocaleHelper;

public final class AboutUs {
	
	final Context context;
	AlertDialog dialog;
	String apkUrl;
	Handler updateHandler;
	private Handler uploadHandler;
	/**
	 * Read by AboutUsMessageHandler for what 3: while false, the no-update result shows nothing.
	 */
	boolean cancelled = false;
	private final String baseUrl = "https://www.appmaker.example/index.php/tools/apps.php?";
	String verChange;
	

	/**
	 * Handler(Callback) binds to the calling thread's Looper, so this must be built on a thread
	 * that has one, such as the main thread.
	 */
	public AboutUs(Context context) {
		this.context = context;
		updateHandler = new Handler(new AboutUsMessageHandler(this, context));
		uploadHandler = new Handler(new UploadResultHandler(this));
	}

	final String getAppName() {
		ApplicationInfo applicationInfo = null;
		PackageManager localPackageManager = null;

		try {
			localPackageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = localPackageManager.getApplicationInfo(context.getPackageName(), 0);

		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}

		// Null when the package lookup fails; the update dialog then uses the bare title.
		String title = applicationInfo != null ? localPackageManager
				.getApplicationLabel(applicationInfo).toString() : null;
		return title;
	}

	public final void checkUpdate() {
		new Thread(new UpdateCheckTask(this)).start();
	}

	public final void openWebPage() {
		String uri = baseUrl;
		String clientID = "clientID=" + ClientInfo.getClientId(context);
		String channelID = "channelID=" + ClientInfo.getChannel(context);
		String locale = "locale=" + LocaleHelper.getLocale();
		// Gives the base URL followed by clientID=a&channelID=b&locale=c.
		uri += clientID + "&" + channelID + "&" + locale;
		Log.i("AboutUsActivity", "uri=" + uri);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(uri);
		intent.setData(content_url);
		try {
			// Any exception from startActivity, such as no app handling VIEW, is only printed.
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void cancel() {
		cancelled = true;
	}
}
