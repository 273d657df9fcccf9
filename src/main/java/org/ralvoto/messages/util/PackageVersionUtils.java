/*
 * Looks up the installed version code or version name of a package by name through the
 * PackageManager. When the package is not installed, the NameNotFoundException is printed and the
 * fallback is returned instead: 0 for the code and an empty string for the name.
 */
package org.ralvoto.messages.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public final class PackageVersionUtils {

    /**
     * 获取应用程序版本号
     */

    public static int getVersionCode(Context context, String pkName) {

        // A missing package and a real version code of 0 both return 0, so callers cannot tell
        // them apart.
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(pkName, 0);
            versionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName(Context context, String pkName) {

        String versionName = "";
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(pkName, 0);
            versionName = packInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
