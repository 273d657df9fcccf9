package org.ralvoto.uihelper.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public final class UiHelper {

	private UiHelper() {
	}

	/**
	 * Name of the process this code runs in, or null when the system does not list it.
	 */
	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return null;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
