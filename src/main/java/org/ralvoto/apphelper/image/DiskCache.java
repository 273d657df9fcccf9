/*
 * Chooses the folder that holds downloaded images and maps each URL to a file in it, named by the
 * URL's hashCode with no extension.
 */
package org.ralvoto.apphelper.image;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 封装磁盘缓存</br>
 * 将图片保存在特定目录
 */
public final class DiskCache {
	private File cacheDir;
	
	public DiskCache(Context context) {
		// Find the dir to save cached images
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// On mounted external storage, the folder sits at the storage root and is named by the
			// hashCode of the app's package name.
			cacheDir=new File(Environment.getExternalStorageDirectory(), String.valueOf(context.getApplicationInfo().packageName.hashCode()));
		} else {
			cacheDir=context.getCacheDir();
		}
		// Whether mkdirs succeeds is not checked, so a later write can fail.
		if(!cacheDir.exists()) { cacheDir.mkdirs();}
	}
	
	/**
	 * 获取缓存文件地址
	 */
	public final File fileFor(String url) {
		// The same URL always maps to the same file, so a file saved by one load is reused by the
		// next.
		String filename = String.valueOf(url.hashCode());
		File f = new File(cacheDir, filename);
        return f;
	}
}
