package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.belrotor.ioslikeui.ServiceHelper;
import org.ralvoto.messages.provider.MmsSmsSyncService;
import org.ralvoto.messages.util.TimedActionCache;
import org.robolectric.RuntimeEnvironment;

/**
 * The service restarts: the ServiceHelper alarm starts again the services that stopped
 * (timed actions: TimedDeleteFileTest).
 */
@RunWith(AppTestRunner.class)
@Config(application = BackgroundJobsTest.FreshApp.class)
public class BackgroundJobsTest {

	/** The app in a fresh process: its per-process helpers start empty. */
	public static class FreshApp extends MmsApp {
		@Override
		public void onCreate() {
			clear(TimedActionCache.class);
			clear(ServiceHelper.class);
			super.onCreate();
		}
	}

	static void clear(Class<?> type) {
		try {
			Field f = type.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void serviceHelperAlarmRestartsTheSyncService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(60000, alarm.interval);
		while (shadowOf(app).getNextStartedService() != null) {
		}
		// The alarm's broadcast goes to the helper's receiver registered at run time: no receiver of the
		// manifest, which a phone would have to create, answers it.
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(app.getPackageName(), broadcast.getPackage());
		assertTrue(app.getPackageManager().queryBroadcastReceivers(broadcast, 0).isEmpty());
		// The alarm fires; the sync service is not running, so it is started again.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && (started.getComponent() == null
				|| !MmsSmsSyncService.class.getName().equals(started.getComponent().getClassName()))) {
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
	}
}
