// PENDING (t-settings): needs the manifest request in /work/tools/requests/t-settings-manifest.txt
// (DeleteFileService intent-filter for org.ralvoto.messages.action.DELETE_FILE). Passes once applied.
package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.provider.RalvotoTimerUris;
import org.ralvoto.messages.transaction.ems.DeleteFileService;
import org.ralvoto.messages.util.ActionEntry;
import org.ralvoto.messages.util.TimedActionCache;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Timed actions wait in the timer provider; a due "delete file" action runs DeleteFileService,
 * which deletes the file.
 */
@RunWith(AppTestRunner.class)
public class TimedDeleteFileTest {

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
	public void dueDeleteFileActionDeletesTheFileAndFutureOnesWait() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The cache of this process (one per process; tests share the JVM).
		Field f = TimedActionCache.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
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
		ResolveInfo service = app.getPackageManager().resolveService(started, 0);
		assertNotNull("DeleteFileService answers the delete request", service);
		assertEquals(DeleteFileService.class.getName(), service.serviceInfo.name);
		Robolectric.buildService(DeleteFileService.class, started).create().startCommand(0, 1);
		for (int i = 0; i < 250 && temp.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(temp.exists());
	}
}
