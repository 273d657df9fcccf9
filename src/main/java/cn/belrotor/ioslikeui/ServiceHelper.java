/*
 * Keeps one process-wide map of service intents keyed by name, plus a repeating AlarmManager alarm
 * that broadcasts an action limited to this app's package. Creating the single instance registers
 * a receiver for that action. restartStoppedServices compares the registered names with the class
 * names of running services and starts only those missing. Callers take the instance from
 * getInstance, register intents with addService, then call start; stop cancels the alarm.
 */
package cn.belrotor.ioslikeui;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceHelper {
	private static String serviceAction = "action_service_helper";
	
	/**
	 * 15 * 60 * 1000 = 900000 ms, fifteen minutes.
	 */
	private static long defaultRepeating = 15 * 60 * 1000;
	
	private static ServiceHelper instance = null;
	
	public static ServiceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceHelper(context);
		}
		return instance;
	}
	
	private ServiceHelper(Context context) {
		// Holds the application context, so the singleton does not keep the passed-in component
		// referenced.
		this.context = context.getApplicationContext();
		instance = this;

		IntentFilter filter = new IntentFilter(serviceAction);
		this.context.registerReceiver(receiver, filter);
	}
	
	private long repeating = defaultRepeating;
	
	/**
	 * An empty name or null intent is dropped silently, and a repeated name replaces the earlier
	 * intent. Names are compared with fully qualified running-service class names, so any other
	 * key never matches and its intent is started on every check.
	 */
	public void addService(String name, Intent intent) {
		if (!TextUtils.isEmpty(name) && intent != null) {
			services.put(name, intent);
		}
	}
	public void removeService(String name) {
		services.remove(name);
	}
	public long getRepeating() {
		return repeating;
	}
	/**
	 * Only start reads this value, so a new interval applies at the next start call.
	 */
	public void setRepeating(long repeating) {
		this.repeating = repeating;
	}
	
	public void start() {
		PendingIntent alarmIntent = createAlarmIntent();
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			// The first broadcast fires one interval after now, for example 900000 ms later by
			// default; RTC_WAKEUP wakes the device for it.
			manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + repeating, repeating, alarmIntent);
		}
		
	}
	public void stop() {
		// Rebuilds an equal broadcast intent (same action, package and request code 0), which
		// AlarmManager matches to find the alarm that start set.
		PendingIntent alarmIntent = createAlarmIntent();
		AlarmManager manager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (manager != null) {
			manager.cancel(alarmIntent);
			alarmIntent.cancel();
		}
	}
	
	public HashSet getRunningService() {
		HashSet set = new HashSet();
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running services reported are checked.
		List<ActivityManager.RunningServiceInfo> datas = manager.getRunningServices(100);
		for (ActivityManager.RunningServiceInfo data : datas) {
			ComponentName name = data.service;
			if (name != null) {
				set.add(name.getClassName());
			}
		}
		return set;
	}
	
	// Starts every registered service whose class is not currently running, where Android allows it.
	static void restartStoppedServices(ServiceHelper helper) {
		if (helper.services.size() != 0) {
			HashSet running = helper.getRunningService();
			for (Map.Entry entry : (Set<Map.Entry>) helper.services.entrySet()) {
				String name = (String) entry.getKey();
				Intent intent = (Intent) entry.getValue();
				if (!running.contains(name)) {
					try {
						helper.context.startService(intent);
					} catch (IllegalStateException e) {
						// Android 8 and later start no service for an app in the background; a later
						// alarm, with the app in the foreground, starts it.
					}
				}
			}
		}
	}
	
	private PendingIntent createAlarmIntent() {
		Intent intent = new Intent(serviceAction);
		intent.setPackage(context.getPackageName());
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		return alarmIntent;
	}
	
	Context context = null;
	
	final HashMap services = new HashMap();

	final Handler handler = new ServiceMessageHandler(this);
	
	private final BroadcastReceiver receiver = new ServiceReceiver(this);
}
