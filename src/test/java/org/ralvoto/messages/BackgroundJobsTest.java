package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.belrotor.ioslikeui.ServiceHelper;
import org.ralvoto.messages.provider.MmsSmsSyncService;
import org.ralvoto.messages.provider.RalvotoTimerUris;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.TimedActionCache;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 86-87 and the service restarts: timed actions are kept in the timer provider and, once due, reach the
 * TimerManagerReceiver that MmsApp registered; a due "delete file" asks for DeleteFileService.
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

	static int rows(Application app) {
		Cursor c = app.getContentResolver().query(RalvotoTimerUris.CONTENT_URI, null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	static ActionEntry entry(String action, String append, long endTime) {
		ActionEntry e = new ActionEntry();
		e.setAction(action);
		e.setAppend(append);
		e.setType(1);
		e.setEndTime(endTime);
		return e;
	}

	@Test
	public void dueDeleteFileActionIsSentAndFutureOnesWait() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TimedActionCache cache = TimedActionCache.getInstance(app);

		// A future action waits in the provider until removed.
		ActionEntry later = entry("otr_timer_task_tag", "bob@example", System.currentTimeMillis() + 3600000L);
		assertTrue(cache.addEntry(later));
		assertEquals(1, rows(app));
		cache.removeEntry(later);
		assertEquals(0, rows(app));

		// A due one is sent at once and leaves the provider.
		File temp = new File(app.getCacheDir(), "decrypted.tmp");
		FileOutputStream out = new FileOutputStream(temp);
		out.write(1);
		out.close();
		assertTrue(cache.addEntry(entry("action_delete_file", temp.getPath(), System.currentTimeMillis() - 1)));
		assertEquals(0, rows(app));
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !"org.ralvoto.messages.action.DELETE_FILE".equals(started.getAction())) {
			started = shadowOf(app).getNextStartedService();
		}
		assertNotNull(started);
		assertEquals(temp.getPath(), started.getStringExtra("file_path"));
		// DeleteFileService takes it from here (pending: TimedDeleteFileTest, manifest filter).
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
		// The alarm fires; the sync service is not running, so it is started again.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull(started);
		assertEquals(MmsSmsSyncService.class.getName(), started.getComponent().getClassName());
	}
}
