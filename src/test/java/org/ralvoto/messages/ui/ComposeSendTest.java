package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.mms.pdu.GenericPdu;
import org.ralvoto.messages.mms.pdu.PduParser;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.MmsDownloadTest;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.transaction.SmsReceiverService;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.NavigateTitleBar7;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

/** Job 5: the compose screen of a thread sends a typed text as SMS through SmsManager. */
@RunWith(AppTestRunner.class)
public class ComposeSendTest {

	private Application app;
	private long threadId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		threadId = smsThread(app);
	}

	/** A fresh app on a phone that sends SMS, e-messages off, one message received; its thread. */
	static long smsThread(Application app) throws Exception {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		phoneSendsSms(app);
		long threadId = ReceiveSmsTest.inboxSms(app, "+15550003333", "Are you coming?");
		SmsMmsManager.getInstance(app).syncMessages();
		// Plain SMS: the user has e-messages off.
		MessageUtils2.setEmessageEnabled(app, false);
		return threadId;
	}

	@Test
	public void typedTextIsSentAsSms() throws Exception {
		Intent open = ComposeMessageActivity.createIntent(app, threadId);
		ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.mms");
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Job 15: another app is the default SMS app, so compose asks to become it.
		Intent ask = shadowOf(compose).getNextStartedActivity();
		assertNotNull(ask);
		assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", ask.getAction());
		assertEquals(app.getPackageName(), ask.getStringExtra("package"));
		compose.messageEditor.setText("Yes, on my way");
		compose.sendButton.performClick();
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		// Job 12: the title bar shows the sending progress.
		NavigateTitleBar7 bar = (NavigateTitleBar7) compose.findViewById(R.id.navigationtitlebar);
		ProgressBar progress = (ProgressBar) bar.findViewById(R.id.send_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());

		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertNotNull(sent);
		assertEquals("+15550003333", sent.getDestinationAddress());
		assertEquals("Yes, on my way", sent.getParts().get(0));
		Cursor out = app.getContentResolver().query(Uri.parse("content://sms/outbox"), null, null, null, null);
		assertEquals(1, out.getCount());
		out.close();

		// Job 11: the radio's "sent" result moves the message to the sent box; the bar completes.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent result = ReceiveSmsTest.nextStarted(app, SmsReceiverService.class);
		assertNotNull(result);
		Robolectric.buildService(SmsReceiverService.class, result).create().startCommand(0, 1);
		ReceiveSmsTest.idleThread("SmsReceiverService");
		Cursor sentBox = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null);
		assertEquals(1, sentBox.getCount());
		sentBox.close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, progress.getVisibility());

		// The phone's delivery report reaches MessageStatusReceiver: the message is delivered.
		Intent report = new Intent().putExtra("pdu", statusReportPdu()).putExtra("format", "3gpp");
		sent.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, report);
		shadowOf(Looper.getMainLooper()).idle();
		Cursor status = app.getContentResolver().query(Uri.parse("content://sms/sent"), new String[] { "status" }, null, null, null);
		status.moveToFirst();
		assertEquals(0, status.getInt(0));
		status.close();

		// Job 5: a second text typed in the same open thread goes out too.
		compose.messageEditor.setText("Ten minutes");
		compose.sendButton.performClick();
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("Ten minutes", sent.getParts().get(0));
		sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Robolectric.buildService(SmsReceiverService.class, ReceiveSmsTest.nextStarted(app, SmsReceiverService.class))
				.create().startCommand(0, 1);
		ReceiveSmsTest.idleThread("SmsReceiverService");
		sentBox = app.getContentResolver().query(Uri.parse("content://sms/sent"), null, null, null, null);
		assertEquals(2, sentBox.getCount());
		sentBox.close();
	}

	/** A GSM SMS-STATUS-REPORT: the message to +15550003333 was delivered (TP-ST 0). */
	static byte[] statusReportPdu() {
		return new byte[] { 0x00, 0x06, 0x01, 0x0B, (byte) 0x91, 0x51, 0x55, 0x00, 0x30, 0x33, (byte) 0xF3,
				0x62, 0x21, 0x31, 0x22, 0x43, 0x00, 0x00, 0x62, 0x21, 0x31, 0x22, 0x43, 0x10, 0x00, 0x00 };
	}

	/** Jobs 5, 6: a picture taken in compose goes out with the typed text as MMS through the carrier's MMSC. */
	@Test
	public void pictureIsSentAsMms() throws Exception {
		StandInServer.start();
		// The phone knows its own number, the sender the MMSC names.
		MessageStatusWriter.putString(app, "ralvoto_my_number_key", "+15550009999");
		// Settings: "show subject field" on.
		MessageUtils2.setShowSubjectField(app, true);
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, compose.subjectEditor.getVisibility());
		// Attach menu, "take picture": the camera writes its photo where it was told.
		compose.recordEditText.getImageCamera().performClick();
		ListView items = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItemId(i) == 2131166401L) {
				items.performItemClick(null, i, 2131166401L);
			}
		}
		Intent camera = shadowOf(compose).getNextStartedActivityForResult().intent;
		FileOutputStream photo = new FileOutputStream(new File(app.getExternalCacheDir(), ".temp.jpg"));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, photo);
		photo.close();
		shadowOf(compose).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		compose.subjectEditor.append("Holiday");
		shadowOf(Looper.getMainLooper()).idle();
		compose.messageEditor.append("Look at this");
		compose.sendButton.performClick();
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();

		// No SMS went out: the thread holds only the received one.
		Cursor sms = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		assertEquals(1, sms.getCount());
		sms.close();
		Cursor sent = app.getContentResolver().query(Uri.parse("content://mms/sent"), new String[] { "_id", "sub", "m_id" }, null, null, null);
		assertTrue(sent.moveToFirst());
		assertEquals("Holiday", sent.getString(1));
		// The MMSC keeps the subject of the m-send.req: its copy of the message (m-retrieve.conf) names it.
		byte[] stored = MmsDownloadTest.http("http://mmsc.example/" + sent.getString(2), null);
		assertEquals("Holiday", new String(new PduParser(stored).parse().getTextValue(GenericPdu.SUBJECT), "UTF-8"));
		Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + sent.getLong(0) + "/part"),
				new String[] { "ct", "text" }, null, null, "seq");
		sent.close();
		assertTrue(parts.moveToNext());
		assertEquals("Look at this", parts.getString(1));
		assertTrue(parts.moveToNext());
		assertTrue(parts.getString(0).startsWith("image/"));
		parts.close();
		// The MMSC holds the message for the recipient, and the thread lists it.
		MmsDownloadTest.http("http://mmsc.example/wap-push?to=%2B15550003333", null);
		compose = Robolectric.buildActivity(ComposeMessageActivity.class, ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, compose.getHistory().getAdapter().getCount());
	}

	/** Waits (bounded) for the app's worker threads of that name. */
	public static void join(String name) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				t.join(10000);
			}
		}
	}

	/** Job 8: long-press on a message offers "copy", which puts its text on the clipboard. */
	@Test
	public void longPressCopiesMessageText() {
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		MessageListItem item = firstItem(compose);
		assertNotNull(item);
		item.contentLayout.performLongClick();
		// The popup draws its choices; "copy" is the leftmost.
		View menu = item.popupMenu.getContentView();
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Are you coming?", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** The thread's first message row, its list laid out on a 480x800 screen. */
	public static MessageListItem firstItem(ComposeMessageActivity compose) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = compose.getHistory();
		history.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		history.layout(0, 0, 480, 800);
		for (int i = 0; i < history.getChildCount(); i++) {
			if (history.getChildAt(i) instanceof MessageListItem) {
				return (MessageListItem) history.getChildAt(i);
			}
		}
		return null;
	}

	/** A phone: it can send SMS (a phone service that answers with defaults). */
	public static void phoneSendsSms(Application app) throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
		Class isms = Class.forName("com.android.internal.telephony.ISms");
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) Proxy.newProxyInstance(
				isms.getClassLoader(), new Class[] { isms }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if ("asBinder".equals(method.getName())) {
							return new Binder();
						}
						return method.getReturnType() == int.class ? Integer.valueOf(1)
								: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				}));
	}
}
