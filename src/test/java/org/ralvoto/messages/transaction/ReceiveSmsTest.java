package org.ralvoto.messages.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.provider.DbHelperProvider;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.ComposeSendTest;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.voice.Contact;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

/** An SMS_RECEIVED broadcast with real PDUs lands in the phone's inbox and the app's mirror. */
@RunWith(AppTestRunner.class)
public class ReceiveSmsTest {

	@Before
	public void setUp() {
		freshProcess();
		PhoneStores.register();
	}

	/**
	 * The app's own stores, settings and caches live in process-wide statics (DbHelperProvider,
	 * SmsMmsManager, HomeSettings, the conversation, address and contact caches) that outlast a
	 * test in this JVM: empties them, as a newly installed app would find them.
	 */
	public static void freshProcess() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			ComposeSendTest.join("Conversation.init");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		ClassLoader loader = app.getClassLoader();
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(loader, "org.ralvoto.messages.voice.ThreadAddressStore"), "sInstance", null);
		((Set) ReflectionHelpers.getField(ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(
				loader, "org.ralvoto.messages.voice.ConversationCache"), "INSTANCE"), "cache")).clear();
		ReflectionHelpers.setStaticField(SmsMmsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(HomeSettings.class, "instance", null);
		MessageStatusWriter.init();
		wipe(DbHelperProvider.getHelper(app).getWritableDatabase());
		wipe(DbHelperProvider.getDbHelper(app).getWritableDatabase());
		Contact.invalidateAll();
	}

	/** Puts an SMS into the phone's inbox; the id of the thread it went to. */
	public static long inboxSms(Application app, String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		Uri uri = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		Cursor c = app.getContentResolver().query(uri, new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		long threadId = c.getLong(0);
		c.close();
		return threadId;
	}

	private static void wipe(SQLiteDatabase db) {
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
				+ " AND name != 'android_metadata'", null);
		while (c.moveToNext()) {
			db.delete(c.getString(0), null, null);
		}
		c.close();
	}

	/** A GSM SMS-DELIVER PDU from +15551234567 carrying 7-bit text. */
	static byte[] deliverPdu(String text) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(0x00); // no SMSC
		out.write(0x04); // SMS-DELIVER
		out.write(11); // address digits
		out.write(0x91);
		byte[] number = { 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xF7 };
		out.write(number, 0, number.length);
		out.write(0x00); // PID
		out.write(0x00); // DCS 7-bit
		byte[] ts = { 0x62, 0x21, 0x31, 0x22, 0x43, 0x00, 0x00 };
		out.write(ts, 0, ts.length);
		out.write(text.length());
		int acc = 0, bits = 0;
		for (int i = 0; i < text.length(); i++) {
			acc |= (text.charAt(i) & 0x7F) << bits;
			bits += 7;
			while (bits >= 8) {
				out.write(acc & 0xFF);
				acc >>= 8;
				bits -= 8;
			}
		}
		if (bits > 0) {
			out.write(acc & 0xFF);
		}
		return out.toByteArray();
	}

	public static Intent smsReceived(String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { deliverPdu(text) });
		intent.putExtra("format", SmsMessage.FORMAT_3GPP);
		return intent;
	}

	@Test
	public void receivedSmsIsStoredAndMirrored() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendOrderedBroadcast(smsReceived("Hello there"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = nextStarted(app, SmsReceiverService.class);
		assertNotNull(started);
		Robolectric.buildService(SmsReceiverService.class, started).create().startCommand(0, 1);
		idleThread("SmsReceiverService");

		Cursor phone = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
		assertTrue(phone.moveToFirst());
		assertEquals("+15551234567", phone.getString(phone.getColumnIndex("address")));
		assertEquals("Hello there", phone.getString(phone.getColumnIndex("body")));
		phone.close();

		Cursor mirror = app.getContentResolver().query(
				Uri.parse("content://org.ralvoto.messages.provider.sms"), null, "body = ?",
				new String[] { "Hello there" }, null);
		assertEquals(1, mirror.getCount());
		mirror.close();

		// The new-message broadcast raises a notification, in a channel as Android 8+ needs.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(123).getChannelId()));
	}

	/** The new-message notification's channel does what the user chose: ringtone, vibration, silence. */
	@Test
	public void notificationChannelFollowsUsersChoices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MessageUtils2.setSmsVibrate(app, true);
		MessageUtils2.setSmsSoundUri(app, "content://media/internal/audio/media/7");
		for (boolean silent : new boolean[] { false, true }) {
			MessageUtils2.setSmsSilent(app, silent);
			while (shadowOf(app).getNextStartedService() != null) {
			}
			app.sendOrderedBroadcast(smsReceived(silent ? "Quiet now" : "Ring me"), null);
			shadowOf(Looper.getMainLooper()).idle();
			Robolectric.buildService(SmsReceiverService.class, nextStarted(app, SmsReceiverService.class)).create().startCommand(0, 1);
			idleThread("SmsReceiverService");
			shadowOf(Looper.getMainLooper()).idle();
			NotificationChannel channel = nm.getNotificationChannel(shadowOf(nm).getNotification(123).getChannelId());
			assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
			assertTrue(channel.shouldVibrate());
			assertEquals(silent ? null : Uri.parse("content://media/internal/audio/media/7"), channel.getSound());
		}
	}

	/**
	 * As the default SMS app, the app's own classes take what the phone hands that app:
	 * "smsto:" opens compose, SMS_DELIVER stores a text once (SMS_RECEIVED comes too) and the call
	 * screen's quick reply goes out as SMS.
	 */
	@Test
	public void defaultSmsAppTakesItsIntents() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
		ComposeSendTest.phoneSendsSms(app);
		PackageManager pm = app.getPackageManager();
		ActivityInfo compose = pm.resolveActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:+15550004444")), 0).activityInfo;
		assertEquals(ComposeMessageActivity.class.getName(), compose.name);
		assertTrue(compose.exported);

		while (shadowOf(app).getNextStartedService() != null) {
		}
		Intent deliver = smsReceived("Call me back").setAction("android.provider.Telephony.SMS_DELIVER");
		for (Intent broadcast : new Intent[] { deliver, smsReceived("Call me back") }) {
			app.sendOrderedBroadcast(broadcast, null);
			shadowOf(Looper.getMainLooper()).idle();
			Robolectric.buildService(SmsReceiverService.class, nextStarted(app, SmsReceiverService.class)).create().startCommand(0, 1);
			idleThread("SmsReceiverService");
		}
		Cursor inbox = app.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
		assertEquals(1, inbox.getCount());
		inbox.close();

		Intent reply = new Intent("android.intent.action.RESPOND_VIA_MESSAGE", Uri.parse("smsto:+15550004444"))
				.putExtra(Intent.EXTRA_TEXT, "In a meeting");
		assertEquals("android.permission.SEND_RESPOND_VIA_MESSAGE", pm.resolveService(reply, 0).serviceInfo.permission);
		Robolectric.buildService(RespondViaMessageService.class, reply).create().startCommand(0, 1);
		idleThread("IntentService[RespondViaMessageService]");
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("+15550004444", sent.getDestinationAddress());
		assertEquals("In a meeting", sent.getParts().get(0));
	}

	/** The next start of that service, skipping the starts of others. */
	public static Intent nextStarted(Application app, Class<?> service) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.getComponent() != null && service.getName().equals(intent.getComponent().getClassName())) {
				return intent;
			}
		}
		return null;
	}

	/** Runs the work queued on the named HandlerThread. */
	public static void idleThread(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof HandlerThread && name.equals(t.getName())) {
				shadowOf(((HandlerThread) t).getLooper()).idle();
			}
		}
	}
}
