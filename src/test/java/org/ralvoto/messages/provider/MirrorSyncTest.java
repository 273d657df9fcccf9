package org.ralvoto.messages.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** MmsSmsSyncService mirrors the phone's SMS store into the app's provider, deletions too. */
@RunWith(AppTestRunner.class)
public class MirrorSyncTest {

	private static final Uri MIRROR = Uri.parse("content://org.ralvoto.messages.provider.sms");

	@Before
	public void setUp() {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
	}

	private static int mirrored(ContentResolver resolver, String body) {
		Cursor c = resolver.query(MIRROR, null, "body = ?", new String[] { body }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void phoneStoreChangesReachTheMirror() {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("address", "+15550004444");
		values.put("body", "Parcel is at the door");
		Uri first = resolver.insert(Uri.parse("content://sms/inbox"), values);
		values.put("body", "Second note");
		resolver.insert(Uri.parse("content://sms/inbox"), values);

		// The app starts the service (MmsApp start, 60 s alarm); each start runs one sync.
		SmsMmsManager.getInstance(app).startSyncService();
		Intent start = ReceiveSmsTest.nextStarted(app, MmsSmsSyncService.class);
		assertNotNull(start);
		Robolectric.buildService(MmsSmsSyncService.class, start).create().startCommand(0, 1);
		ReceiveSmsTest.idleThread("MmsSmsSync");
		assertEquals(1, mirrored(resolver, "Parcel is at the door"));
		assertEquals(1, mirrored(resolver, "Second note"));

		// A message deleted on the phone leaves the mirror on the next sync (the store's observer).
		resolver.delete(first, null, null);
		ReceiveSmsTest.idleThread("MmsSmsSync");
		assertEquals(0, mirrored(resolver, "Parcel is at the door"));
		assertEquals(1, mirrored(resolver, "Second note"));
	}
}
