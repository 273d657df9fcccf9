/*
 * Process-wide entry point for APK downloads and icon loading. It picks a download folder, maps
 * each APK URL to a fixed file path there, and passes start and cancel requests to the
 * MarketOpener together with a DownloadHandler, which receives progress for that file. Icon
 * requests go straight to an ImageLoader, and installed-package checks go to the PackageManager.
 */
package org.ralvoto.apphelper.apphub;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;

import mobi.ralvoto.market.MarketOpener;
import org.ralvoto.apphelper.image.ImageLoader;

/**
 * handle downloading
 */
public final class DownloadManager {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DownloadManager instance = null;
	
	/**
	 * Package-private so DownloadHandler can reach the database and the MarketOpener through this
	 * manager.
	 */
	Context context = null;
	/** handler to manage different status */
	private Handler handler = null;
	private AppHubDatabase store = null;
	/** asynchronous image-loading  */
	private ImageLoader imageLoader = null;
	/** adapter for list view */
	private AppHubAdapter adapter = null;
	/** market opener */
	MarketOpener marketOpener = null;
	/** download folder */
	private String downloadDir = null;
	
	/**
	 * 单例模式，构造函数中的操作
	 * @param context
	 */
	private DownloadManager(Context context) {
		this.context = context;
		handler = new DownloadHandler(this);
		
		//logic is same as in DiskCache
		File file = null;
		// The folder is download on external storage when it is mounted, otherwise the app's cache
		// directory; the mkdirs result is not checked.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory(), "/download");
		} else {
			file = this.context.getCacheDir();
		}
		if(!file.exists()) file.mkdirs();
		downloadDir = file.getPath();
		//provide context to avoid memory leak
		store = AppHubDatabase.getInstance(this.context);
		imageLoader = new ImageLoader(this.context);
		//provide context to avoid memory leak
		marketOpener = new MarketOpener(this.context);
	}
	
	/**
	 * 单例模式
	 * @param context
	 * @return instance
	 */
	public synchronized static DownloadManager getInstance(Context context) {
		if (instance == null) {
			// Only the application context is kept, whichever context the first caller passes.
			instance = new DownloadManager(context.getApplicationContext());
		}
		return instance;
	}
	
	public final void loadIcon(String url, ImageView view)
	{
		// Shares one ImageLoader, and so one memory cache and one thread pool, across all rows.
		imageLoader.display(url, view);
	}
	
	public final boolean isInstalled(String packageName)
	{
		boolean result = false;
		
		try
		{
			// Any package the PackageManager can resolve counts as installed;
			// NameNotFoundException leaves the result false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			result = true;
		}
		catch (PackageManager.NameNotFoundException ex)
		{
			
		}
		
		return result;
	}
	
	/**
	 * 用url的hashCode获取apk文件名，没有分析文件名后缀，因此apk可能改成其他文件
	 * @param url
	 * @return apk file path
	 */
	private String getApkPath(String url) {
		// The name depends only on the URL's hashCode, so a URL whose hash is 42 always becomes
		// downloadDir/42.apk. That is how cancelDownload finds the file startDownload used. A null
		// URL throws here.
		return downloadDir + "/" + String.valueOf(url.hashCode()) + ".apk";
	}
	
	public final void startDownload(String url) {
		// Passing the handler routes the download's progress messages back into the database.
		marketOpener.startDownload(url, getApkPath(url), handler);
	}
	
	public final void cancelDownload(String url)
	{
		marketOpener.cancelDownload(getApkPath(url));
	}
	

}
