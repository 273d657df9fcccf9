package org.ralvoto.messages.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.mms.pdu.PduParser;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.ComposeSendTest;
import org.ralvoto.messages.ui.MessageListItem;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Another phone sends an MMS through the MMSC; its WAP push reaches the app, the user taps
 * "download" on the message, TransactionService fetches it from the MMSC and its text is stored.
 */
@RunWith(AppTestRunner.class)
public class MmsDownloadTest {

	private static final String LOCAL_MMS = "content://org.ralvoto.messages.provider.mms/";

	private static void text(ByteArrayOutputStream out, int field, String s) {
		out.write(field);
		byte[] b = s.getBytes();
		out.write(b, 0, b.length);
		out.write(0);
	}

	/** An m-send.req from +15550007777 to +15550001111: subject "Trip", one text/plain part. */
	static byte[] sendReq(String body) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x8C);
		out.write(0x80); // m-send-req
		text(out, 0x98, "S1");
		out.write(0x8D);
		out.write(0x92);
		String from = "+15550007777/TYPE=PLMN";
		out.write(0x89);
		out.write(from.length() + 2);
		text(out, 0x80, from);
		text(out, 0x97, "+15550001111/TYPE=PLMN");
		text(out, 0x96, "Trip");
		out.write(0x84);
		out.write(0xA3); // application/vnd.wap.multipart.mixed
		out.write(1); // one part
		byte[] data = body.getBytes("UTF-8");
		ByteArrayOutputStream headers = new ByteArrayOutputStream();
		headers.write(3);
		headers.write(0x83); // text/plain
		headers.write(0x81);
		headers.write(0xEA); // charset utf-8
		text(headers, 0x8E, "text_0.txt");
		out.write(headers.size());
		out.write(data.length);
		headers.writeTo(out);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	public static byte[] http(String url, byte[] post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (post != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
			OutputStream out = c.getOutputStream();
			out.write(post);
			out.close();
		}
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0) {
			data.write(b);
		}
		in.close();
		return data.toByteArray();
	}

	/** Delivers a WAP push as the host does; returns the local copy of the new notification (id, thread). */
	static long[] push(Application app, byte[] data) throws Exception {
		Intent push = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER");
		push.setType("application/vnd.wap.mms-message");
		push.putExtra("data", data);
		push.setComponent(new ComponentName(app, PushReceiver.class));
		app.sendBroadcast(push);
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Cursor c = app.getContentResolver().query(Uri.parse(LOCAL_MMS), new String[] { "_id", "thread_id" },
					"m_type = 130 AND st IS NULL", null, null);
			if (c.moveToFirst()) {
				long[] found = { c.getLong(0), c.getLong(1) };
				c.close();
				return found;
			}
			c.close();
			Thread.sleep(100);
		}
		throw new AssertionError("no notification stored");
	}

	/** Opens the thread, taps "download" on its message and runs the service that starts. */
	static void tapDownload(Application app, long threadId) {
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		MessageListItem item = ComposeSendTest.firstItem(compose);
		assertNotNull(item);
		while (shadowOf(app).getNextStartedService() != null) {
		}
		assertTrue(item.findViewById(R.id.label_downloading).isShown());
		item.findViewById(R.id.label_downloading).performClick();
		Intent started = ReceiveSmsTest.nextStarted(app, TransactionService.class);
		assertNotNull(started);
		Robolectric.buildService(TransactionService.class, started).create().startCommand(0, 1);
		ReceiveSmsTest.idleThread("TransactionService");
	}

	/** A retrieved message's contact card, of the well-known type 0x07, is read as a vCard. */
	@Test
	public void retrievedContactCardIsReadAsVcard() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x8C);
		out.write(0x84); // m-retrieve-conf
		out.write(0x8D);
		out.write(0x92);
		out.write(0x84);
		out.write(0xA3); // application/vnd.wap.multipart.mixed
		out.write(1); // one part
		byte[] data = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Alice\r\nEND:VCARD\r\n".getBytes("UTF-8");
		out.write(1);
		out.write(data.length);
		out.write(0x87); // text/x-vCard
		out.write(data, 0, data.length);
		PduParser parser = new PduParser(out.toByteArray());
		parser.parse();
		assertEquals("text/x-vCard", new String(parser.parseParts().getPart(0).getContentType()));
	}

	@Test
	public void tappedDownloadFetchesTheMessage() throws Exception {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// The sender's phone posts the message; the MMSC's push gateway hands the notification on.
		byte[] conf = http("http://mmsc.example/", sendReq("Photos from the trip"));
		assertEquals(0x81, conf[1] & 0xFF); // m-send-conf
		long[] mms = push(app, http("http://mmsc.example/wap-push?to=%2B15550001111", null));
		tapDownload(app, mms[1]);

		Cursor c = app.getContentResolver().query(Uri.parse(LOCAL_MMS + mms[0]), new String[] { "m_type" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(132, c.getInt(0));
		c.close();
		c = app.getContentResolver().query(Uri.parse(LOCAL_MMS + mms[0] + "/part"), null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("text/plain", c.getString(c.getColumnIndex("ct")));
		assertEquals("Photos from the trip", c.getString(c.getColumnIndex("text")));
		c.close();

		// The thread, opened again, shows the message's text. (Android tells the open list's cursor
		// of the change too; Robolectric passes a change of .../conversations on to no observer of
		// .../conversations/N.)
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, mms[1])).setup().get();
		String shown = null;
		for (int i = 0; i < 50 && !"Photos from the trip".equals(shown); i++) {
			Thread.sleep(100);
			shown = ((TextView) ComposeSendTest.firstItem(compose).findViewById(R.id.mms_text_view)).getText().toString();
		}
		assertEquals("Photos from the trip", shown);

		// A message the MMSC no longer holds: marked not downloaded (st 135), the user is told (in a channel, as Android 8+ needs).
		long[] gone = push(app, MmsPushTest.notificationInd());
		tapDownload(app, gone[1]);
		c = app.getContentResolver().query(Uri.parse("content://mms/" + gone[0]), new String[] { "m_type", "st" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(130, c.getInt(0));
		assertEquals(135, c.getInt(1));
		c.close();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(531).getChannelId()));
	}
}
