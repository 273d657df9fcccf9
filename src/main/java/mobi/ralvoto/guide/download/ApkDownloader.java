/*
 * Gives the UI one shared object that either starts an asynchronous guide fetch or hands download
 * requests to apkDownLoaderService. For a download, the arguments are packed into Intent extras
 * under GuideConstants keys. The fetch result reaches the caller's Handler through GuideFetchTask.
 * Every startService call uses the Context captured when the instance was first created.
 * getLaunchIntent is static and does not touch that state; it resolves a launch Intent for an
 * installed package.
 */
package mobi.ralvoto.guide.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import mobi.ralvoto.guide.net.GuideConstants;
import mobi.ralvoto.guide.service.apkDownLoaderService;

/**
 * {@link ApkDownloader} lets the UI fetch guide data and start downloads in {@link apkDownLoaderService}.
 * 
 * @see apkDownLoaderService
 * 
 */
public final class ApkDownloader {

	/**
	 * Set once by the first getInstance call; the Context passed to any later call is ignored.
	 */
	private final Context context;
	private static ApkDownloader instance;

	/**
	 * Get an instance of {@link ApkDownloader}.
	 * 
	 * @param context
	 *            A {@link Context} object to start the download service.
	 * @return the shared {@link ApkDownloader}
	 */
	public static ApkDownloader getInstance(Context context) {
		// Only the first caller's Context is kept, so a later call with a different Context still
		// returns the instance bound to the first one.
		if (instance == null) {
			instance = new ApkDownloader(context);
		}
		return instance;
	}

	/**
	 * Start an asynchronous connection to get guide data from server.
	 * 
	 * @param handler
	 *            A {@link Handler} object to be notified after task finished.
	 * @param prefs
	 *            A {@link SharedPreferences} object to store guide resource version.
	 * 
	 */
	public final void fetchGuide(final Handler handler, SharedPreferences prefs) {
		// A new task is built on every call because an AsyncTask instance can execute only once;
		// the handler later receives what 0 or 1, and after a successful fetch what 3.
		new GuideFetchTask(context, handler, prefs).execute();
	}

	/**
	 * Start a download task with details information.
	 * 
	 * @param sourcePath
	 *            Download source path
	 * @param packageName
	 *            Package name of the downloading file.
	 * @param appName
	 *            Application name
	 * @param mainClass
	 * 			 Launch activity full class name.
	 * @param actIconUrl
	 *            Activity icon URL
	 */
	public final void startDownload(String sourcePath, String packageName, String appName, String mainClass, String actIconUrl) {
		// Each argument travels as an extra under its GuideConstants key, and null arguments are
		// stored as null extras.
		Intent intent = new Intent(context, apkDownLoaderService.class);
		intent.putExtra(GuideConstants.KEY_APK_URL, sourcePath);
		intent.putExtra(GuideConstants.KEY_APK_PACKAGE, packageName);
		intent.putExtra(GuideConstants.KEY_APK_NAME, appName);
		intent.putExtra(GuideConstants.KEY_MAIN_CLASS, mainClass);
		intent.putExtra(GuideConstants.KEY_ICON_URL, actIconUrl);
		context.startService(intent);
	}
	
	/**
	 * Start a silent download task.
	 * 
	 * @param sourcePath
	 * 			Download source path
	 * @param packageName
	 *            Package name of the downloading file.
	 * @param appName
	 *            Application name
	 */
	public final void startSilentDownload(String sourcePath, String packageName, String appName) {
		Intent intent = new Intent(context, apkDownLoaderService.class);
		intent.putExtra(GuideConstants.KEY_APK_URL, sourcePath);
		intent.putExtra(GuideConstants.KEY_APK_PACKAGE, packageName);
		intent.putExtra(GuideConstants.KEY_APK_NAME, appName);
		// The null is cast to String so putExtra resolves to the String overload; a bare null
		// would be ambiguous between overloads.
		intent.putExtra(GuideConstants.KEY_MAIN_CLASS,(String) null);
		intent.putExtra(GuideConstants.KEY_ICON_URL, (String) null);
		// Only this path sets KEY_SELF_UPGRADE; startDownload never adds it.
		intent.putExtra(GuideConstants.KEY_SELF_UPGRADE, true);
		context.startService(intent);
	}

	private ApkDownloader(Context context) {
		this.context = context;
	}
	
	/**
	 * Get a launch {@link Intent} to start the application.
	 * 
	 * @param context
	 *            A {@link Context} object to get {@link PackageManager}.
	 * @param packageName
	 *            Destination application package name.
	 * @return A launch {@link Intent} or null.
	 */
	public static Intent getLaunchIntent(Context context, String packageName) {
		// Stays null when packageName is null or empty, when neither lookup finds a launcher
		// entry, or when the lookup throws.
		Intent launchIntent = null;
		if (!TextUtils.isEmpty(packageName)) {
			PackageManager pm = context.getPackageManager();
			try {
				launchIntent = pm.getLaunchIntentForPackage(packageName);
				if (launchIntent == null) {
					// The fallback appends "pro" with no separator, so "com.foo.app" is retried as
					// "com.foo.apppro".
					launchIntent = pm.getLaunchIntentForPackage(packageName + "pro");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return launchIntent;
	}
}
