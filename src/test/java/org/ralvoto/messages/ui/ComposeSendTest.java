package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.activity.CommunityTestBase;
import org.ralvoto.messages.activity.SettingsJobsTest;
import org.ralvoto.messages.adapter.ConversationListItem;
import org.ralvoto.messages.mms.pdu.GenericPdu;
import org.ralvoto.messages.mms.pdu.PduParser;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.MmsSmsSyncService;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.provider.ThreadIds;
import org.ralvoto.messages.transaction.MmsDownloadTest;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.transaction.SmsReceiverService;
import org.ralvoto.messages.transaction.ems.SendEmsDao;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.widget.NavigateTitleBar7;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages.widget.RecipientsEditor;
import org.ralvoto.messages.widget.UriImageSpan;
import org.ralvoto.messages.widget.ViewDrawableSpan;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

/** The compose screen of a thread sends a typed text as SMS through SmsManager. */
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
		// Another app is the default SMS app, so compose asks to become it.
		Intent ask = shadowOf(compose).getNextStartedActivity();
		assertNotNull(ask);
		assertEquals("android.provider.Telephony.ACTION_CHANGE_DEFAULT", ask.getAction());
		assertEquals(app.getPackageName(), ask.getStringExtra("package"));
		compose.messageEditor.setText("Yes, on my way");
		compose.sendButton.performClick();
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		// The title bar shows the sending progress.
		NavigateTitleBar7 bar = (NavigateTitleBar7) compose.findViewById(R.id.navigationtitlebar);
		ProgressBar progress = (ProgressBar) bar.findViewById(R.id.send_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());

		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertNotNull(sent);
		assertEquals("+15550003333", sent.getDestinationAddress());
		assertEquals("Yes, on my way", sent.getParts().get(0));
		Cursor out = app.getContentResolver().query(Uri.parse("content://sms/queued"), null, null, null, null);
		assertEquals(1, out.getCount());
		out.close();

		// The radio's "sent" result moves the message to the sent box; the bar completes.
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
		// The open thread shows the sent text as its last row.
		ListView shown = compose.getHistory();
		assertEquals("Yes, on my way", ((TextView) shown.getChildAt(shown.getChildCount() - 1).findViewById(R.id.text_view)).getText().toString());

		// A second text typed in the same open thread goes out too.
		ShadowSmsManager.TextMultipartParams first = sent;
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
		failToSend(compose, "And a tiramisu");

		// With a failed one in the thread, the delivery reports reach MessageStatusReceiver: the first
		// text is delivered, which a toast tells; the network refused the second (TP-ST 0x41).
		int toasts = ShadowToast.shownToastCount();
		first.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, new Intent().putExtra("pdu", statusReportPdu(0)).putExtra("format", "3gpp"));
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.em_delivery_toast_body, "+15550003333"), ShadowToast.getTextOfLatestToast());
		sent.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, new Intent().putExtra("pdu", statusReportPdu(0x41)).putExtra("format", "3gpp"));
		shadowOf(Looper.getMainLooper()).idle();
		for (String store : new String[] { "content://sms/sent", "content://org.ralvoto.messages.provider.sms" }) {
			Cursor status = app.getContentResolver().query(Uri.parse(store), new String[] { "status" }, "type = 2", null, "date");
			status.moveToFirst();
			assertEquals(0, status.getInt(0));
			status.moveToNext();
			assertEquals(0x41, status.getInt(0));
			status.close();
		}
		// The refused one's row shows it failed.
		ListView history = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get().getHistory();
		shadowOf(Looper.getMainLooper()).idle();
		MessageListItem row = (MessageListItem) history.getChildAt(history.getHeaderViewsCount() + 2);
		assertEquals("Ten minutes", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.delivered_indicator).getVisibility());
		assertEquals(app.getString(R.string.em_sms_send_failure),
				((TextView) row.findViewById(R.id.delivered_indicator_textview)).getText().toString());
	}

	/** A text the radio fails to send posts the failed-send notice, which opens its thread. */
	@Test
	public void failedSmsPostsFailedNotice() throws Exception {
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		failToSend(compose, "Yes, on my way");
		Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(789);
		assertEquals(app.getString(R.string.em_message_send_failed_title), notice.tickerText.toString());
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(threadId, open.getLongExtra("thread_id", 0L));
		// It opens the thread: the received message and the failed one.
		ListView history = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get().getHistory();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, history.getAdapter().getCount() - history.getHeaderViewsCount());
		// A second failure keeps the notice up, now counting both.
		failToSend(compose, "Running late");
		notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(789);
		assertEquals(app.getString(R.string.em_notification_failed_multiple_title), notice.tickerText.toString());
	}

	/** Sends the text from the thread; the radio fails it, and the app's service takes the result. */
	private void failToSend(ComposeMessageActivity compose, String text) throws Exception {
		compose.messageEditor.setText(text);
		compose.sendButton.performClick();
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		radioAnswers(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
	}

	/** Types the text into the thread's editor and taps Send; the send's threads are done. */
	private static void typeAndSend(ComposeMessageActivity compose, String text) throws Exception {
		compose.messageEditor.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ComposeMenuTest.tap(compose, compose.sendButton);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
	}

	/** The radio answers the last text sent with that result, and the app's service takes it. */
	private void radioAnswers(int result) throws Exception {
		while (shadowOf(app).getNextStartedService() != null) {
		}
		shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getSentIntents().get(0)
				.send(app, result, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Robolectric.buildService(SmsReceiverService.class, ReceiveSmsTest.nextStarted(app, SmsReceiverService.class))
				.create().startCommand(0, 1);
		ReceiveSmsTest.idleThread("SmsReceiverService");
	}

	/** A GSM SMS-STATUS-REPORT of the message to +15550003333 with that status (TP-ST; 0: delivered). */
	static byte[] statusReportPdu(int status) {
		return new byte[] { 0x00, 0x06, 0x01, 0x0B, (byte) 0x91, 0x51, 0x55, 0x00, 0x30, 0x33, (byte) 0xF3,
				0x62, 0x21, 0x31, 0x22, 0x43, 0x00, 0x00, 0x62, 0x21, 0x31, 0x22, 0x43, 0x10, 0x00, (byte) status };
	}

	/**
	 * A picture taken in a new message goes out with the typed text as MMS through the
	 * carrier's MMSC, filed in the recipient's thread of both stores; the thread opens with the picture.
	 */
	@Test
	public void pictureIsSentAsMms() throws Exception {
		StandInServer.start();
		// The phone knows its own number, the sender the MMSC names.
		MessageStatusWriter.putString(app, "ralvoto_my_number_key", "+15550009999");
		// Settings: "show subject field" on.
		MessageUtils2.setShowSubjectField(app, true);
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, 0L)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		compose.mRecipientsEditor.setText("+15550808080");
		assertEquals(View.VISIBLE, compose.subjectEditor.getVisibility());
		takePicture(compose);
		compose.subjectEditor.append("Whiteboard 3rd floor");
		shadowOf(Looper.getMainLooper()).idle();
		compose.messageEditor.append("Look at this");
		compose.sendButton.performClick();
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();

		// No SMS went out: the phone holds only the received one.
		Cursor sms = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		assertEquals(1, sms.getCount());
		sms.close();
		Cursor sent = app.getContentResolver().query(Uri.parse("content://mms/sent"), new String[] { "_id", "sub", "m_id", "thread_id" }, null, null, null);
		assertTrue(sent.moveToFirst());
		assertEquals("Whiteboard 3rd floor", sent.getString(1));
		// The phone files it in the recipient's thread, its sender left to the MMSC.
		assertEquals(Telephony.Threads.getOrCreateThreadId(app, "+15550808080"), sent.getLong(3));
		Cursor from = app.getContentResolver().query(Uri.parse("content://mms/" + sent.getLong(0) + "/addr"),
				new String[] { "address" }, "type = 137", null, null);
		assertTrue(from.moveToFirst());
		assertEquals("insert-address-token", from.getString(0));
		from.close();
		// The MMSC keeps the subject of the m-send.req: its copy of the message (m-retrieve.conf) names it.
		byte[] stored = MmsDownloadTest.http("http://mmsc.example/" + sent.getString(2), null);
		assertEquals("Whiteboard 3rd floor", new String(new PduParser(stored).parse().getTextValue(GenericPdu.SUBJECT), "UTF-8"));
		hasTextAndPicture(sent.getLong(0));
		sent.close();
		// The MMSC holds the message for the recipient; the Messages tab lists it under the recipient.
		MmsDownloadTest.http("http://mmsc.example/wap-push?to=%2B15550808080", null);
		ConversationListItem row = null;
		for (ConversationListItem r : ConversationListTest.rows(Robolectric.buildActivity(RalvotoMessage.class).setup().get())) {
			if ("Whiteboard 3rd floor".equals(ConversationListTest.snippetOf(r))) {
				row = r;
			}
		}
		assertEquals("+15550808080", ((TextView) row.findViewById(R.id.from)).getText().toString());
		// Its thread opens and shows the picture.
		compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, row.getConversationData().getThreadId())).setup().get();
		MessageListItem item = firstItem(compose);
		int width = 0;
		for (int i = 0; i < 50 && width != 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			Drawable picture = ((ImageView) item.findViewById(R.id.image_view)).getDrawable();
			width = picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap().getWidth() : 0;
		}
		assertEquals(40, width);
		assertTrue(item.findViewById(R.id.image_view).isShown());
	}

	/**
	 * An MMS the MMSC refuses (no own number to send it from) is marked "Sending failed", not
	 * as a picture that could not be added; "Resend" sends it again, text and picture, in its place.
	 */
	@Test
	public void refusedMmsIsMarkedFailed() throws Exception {
		Intent thread = refusedMmsThread();
		MessageListItem item = firstItem(Robolectric.buildActivity(ComposeMessageActivity.class, thread).setup().get());
		assertEquals(View.VISIBLE, item.findViewById(R.id.delivered_indicator).getVisibility());
		assertEquals(app.getString(R.string.em_sms_send_failure),
				((TextView) item.findViewById(R.id.delivered_indicator_textview)).getText().toString());
		assertNull(ShadowToast.getLatestToast());
		// With its own number the phone sends the resent one; the failed one is gone from both stores.
		MessageStatusWriter.putString(app, "ralvoto_my_number_key", "+15550009999");
		item.findViewById(R.id.delivered_indicator).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		choose(2131166278L);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		Cursor sent = app.getContentResolver().query(Uri.parse("content://mms"), new String[] { "_id", "msg_box" }, null, null, null);
		assertEquals(1, sent.getCount());
		assertTrue(sent.moveToFirst());
		assertEquals(2, sent.getInt(1));
		hasTextAndPicture(sent.getLong(0));
		sent.close();
		ListView history = Robolectric.buildActivity(ComposeMessageActivity.class, thread).setup().get().getHistory();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, history.getAdapter().getCount() - history.getHeaderViewsCount());
	}

	/**
	 * A refused MMS resent to an e-message user while signed in ("Resend", then Send) goes as
	 * an e-message, in its place in both stores.
	 */
	@Test
	public void refusedMmsResentAsEmessageIsLeftOnce() throws Exception {
		Intent thread = refusedMmsThread();
		MessageUtils2.setEmessageEnabled(app, true);
		ComposeAttachTest.tester2At(app, "+15550808080");
		ServiceController<RalvotoXMPPService> xmpp = CommunityTestBase.bindXmpp(app, "tester1");
		CommunityTestBase.awaitXmppLogin();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, thread).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = compose.getHistory();
		ComposeMenuTest.tap(compose, history.getChildAt(history.getHeaderViewsCount()).findViewById(R.id.delivered_indicator));
		choose(2131166277L);
		shadowOf(Looper.getMainLooper()).idle();
		ComposeMenuTest.tap(compose, compose.sendButton);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		for (String store : new String[] { "content://mms", "content://org.ralvoto.messages.provider.mms" }) {
			Cursor mms = app.getContentResolver().query(Uri.parse(store), null, null, null, null);
			assertEquals(store, 0, mms.getCount());
			mms.close();
		}
		// its text and its picture, an e-message row each
		history = Robolectric.buildActivity(ComposeMessageActivity.class, thread).setup().get().getHistory();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, history.getAdapter().getCount() - history.getHeaderViewsCount());
		Cursor rows = app.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "emessage_type" }, "emessage_type = 2", null, null);
		assertEquals(1, rows.getCount());
		rows.close();
		CommunityTestBase.endXmpp(app, xmpp);
	}

	/** "Resend" on a refused MMS leaves its subject, picture and text in the editor; Send sends it once, in its place. */
	@Test
	public void refusedMmsIsLeftInEditorToResend() throws Exception {
		Intent thread = refusedMmsThread();
		MessageStatusWriter.putString(app, "ralvoto_my_number_key", "+15550009999");
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, thread).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = compose.getHistory();
		ComposeMenuTest.tap(compose, history.getChildAt(history.getHeaderViewsCount()).findViewById(R.id.delivered_indicator));
		choose(2131166277L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Whiteboard 3rd floor", compose.subjectEditor.getText().toString());
		android.text.Editable text = compose.messageEditor.getText();
		assertTrue(text.toString().endsWith("Look at this") && text.getSpans(0, text.length(), android.text.style.ImageSpan.class).length == 1);
		ComposeMenuTest.tap(compose, compose.sendButton);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		Cursor sent = app.getContentResolver().query(Uri.parse("content://mms"), new String[] { "_id", "msg_box" }, null, null, null);
		assertTrue(sent.getCount() == 1 && sent.moveToFirst() && sent.getInt(1) == 2);
		hasTextAndPicture(sent.getLong(0));
		sent.close();
	}

	/**
	 * A picture with the text "Look at this" and the subject "Whiteboard 3rd floor" sent to
	 * +15550808080, which the MMSC refuses; the intent of its thread, found on the Messages tab.
	 */
	private Intent refusedMmsThread() throws Exception {
		StandInServer.start();
		MessageUtils2.setShowSubjectField(app, true);
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, 0L)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		compose.mRecipientsEditor.setText("+15550808080");
		takePicture(compose);
		compose.subjectEditor.append("Whiteboard 3rd floor");
		compose.messageEditor.append("Look at this");
		compose.sendButton.performClick();
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		ConversationListItem row = null;
		for (ConversationListItem r : ConversationListTest.rows(Robolectric.buildActivity(RalvotoMessage.class).setup().get())) {
			if ("Whiteboard 3rd floor".equals(ConversationListTest.snippetOf(r))) {
				row = r;
			}
		}
		return ComposeMessageActivity.createIntent(app, row.getConversationData().getThreadId());
	}

	/**
	 * A new message from the Messages tab's compose key: a tap on its field and a name
	 * typed list the contact it matches, a tap on it shows its chip, and the text goes to the
	 * contact's number once. An MMS without subject, and a message to the invalid recipient "abc",
	 * leave the tab whole: no empty snippet row is left for "abc".
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void invalidRecipientLeavesNoThread() throws Exception {
		ContentValues values = new ContentValues();
		values.put("m_type", Integer.valueOf(132));
		Uri mms = app.getContentResolver().insert(Uri.parse("content://mms/inbox"), values);
		values.clear();
		values.put("address", "+15550004444");
		values.put("type", Integer.valueOf(137));
		app.getContentResolver().insert(Uri.withAppendedPath(mms, "addr"), values);
		SmsMmsManager.getInstance(app).syncMessages();
		ConversationListTest.addContact(app, "Alice Smith", "5551234");
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		home.getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		RalvotoMessage tab = (RalvotoMessage) home.getCurrentActivity();
		ConversationListTest.tap(tab.findViewById(R.id.title_new_msg_btn));
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, shadowOf(tab).getNextStartedActivity())
				.setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		RecipientsEditor field = compose.mRecipientsEditor;
		ConversationListTest.tap(field);
		assertTrue(field.hasFocus());
		field.onCreateInputConnection(new EditorInfo()).commitText("Al", 1);
		for (int i = 0; i < 50 && !field.isPopupShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Each suggestion reads its name over its type and number.
		View row = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView().getChildAt(0);
		TextView name = (TextView) row.findViewById(R.id.name);
		View type = row.findViewById(R.id.label);
		View number = row.findViewById(R.id.number);
		assertEquals("Alice Smith", name.getText().toString());
		assertTrue(type.getTop() >= name.getBottom() && type.getTop() == number.getTop() && type.getWidth() > 0
				&& type.getRight() <= number.getLeft() && number.getWidth() > 0 && row.getHeight() >= 40 * app.getResources().getDisplayMetrics().density);
		ConversationListTest.tap(row);
		ViewDrawableSpan[] chips = field.getText().getSpans(0, field.length(), ViewDrawableSpan.class);
		assertEquals("To:", ((TextView) chips[0].view).getText().toString());
		assertEquals("Alice Smith", ((TextView) chips[chips.length - 1].view).getText().toString());
		compose.messageEditor.onCreateInputConnection(new EditorInfo()).commitText("See you at six", 1);
		shadowOf(Looper.getMainLooper()).idle();
		ComposeMenuTest.tap(compose, compose.sendButton);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		assertEquals("5551234", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		Cursor sent = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "address" }, "body = ?",
				new String[] { "See you at six" }, null);
		assertTrue(sent.getCount() == 1 && sent.moveToFirst() && "5551234".equals(sent.getString(0)));
		sent.close();
		compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, 0L)).setup().get();
		compose.mRecipientsEditor.setText("abc");
		compose.messageEditor.setText("Hello");
		compose.sendButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(SettingsJobsTest.textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("None of the recipients is valid."));
		List<ConversationListItem> rows = ConversationListTest.rows(Robolectric.buildActivity(RalvotoMessage.class).setup().get());
		assertEquals(3, rows.size());
	}

	/** Opens the thread after a text to it failed to send. */
	private ComposeMessageActivity openWithFailedSms(String text) {
		return openWithFailed("content://sms", "+15550003333", text);
	}

	/** Opens the thread of that address after a text to it, filed in that store, failed to send. */
	private ComposeMessageActivity openWithFailed(String store, String address, String text) {
		return openWithFailed(store, address, text, null);
	}

	/** The same with a picture (an e-message picture, its file filed beside it) in place of the text. */
	private ComposeMessageActivity openWithFailed(String store, String address, String text, File picture) {
		ContentValues failed = new ContentValues();
		failed.put("address", address);
		failed.put("body", text);
		failed.put("type", Integer.valueOf(5));
		if (picture != null) {
			failed.put("date", Long.valueOf(System.currentTimeMillis()));
			failed.put("emessage_type", Integer.valueOf(2));
		}
		Uri stored = app.getContentResolver().insert(Uri.parse(store), failed);
		if (picture != null) {
			SendEmsDao.insertFileRecord(app, ContentUris.parseId(stored), picture.getPath(), 0,
					MessageUtils.decodeScaledBytes(picture.getPath()), -1);
		}
		Cursor row = app.getContentResolver().query(stored, new String[] { "thread_id" }, null, null, null);
		row.moveToFirst();
		SmsMmsManager.getInstance(app).syncMessages();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, row.getLong(0))).setup().get();
		row.close();
		shadowOf(Looper.getMainLooper()).idle();
		return compose;
	}

	/**
	 * "Resend" on a long message that failed to send, reached by a tap on its failure mark
	 * beside the bubble, sends it again; one copy is left in both stores. Text is measured as drawn.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void failedMessageIsResentOnce() throws Exception {
		String text = "This long reply did not go out because the radio had no service at all";
		ComposeMessageActivity compose = openWithFailedSms(text);
		// The default screen shows both texts, each row a small part of the list.
		ListView history = compose.getHistory();
		int rows = 0;
		for (int i = 0; i < history.getChildCount(); i++) {
			View row = history.getChildAt(i);
			if (row instanceof MessageListItem && row.findViewById(R.id.text_view).isShown()) {
				assertTrue(row.getHeight() * 3 < history.getHeight() && row.getBottom() <= history.getHeight());
				rows++;
			}
		}
		assertEquals(2, rows);
		// The failed message, last in the thread, shows "Not sent" and its mark, which offers "Resend".
		View last = history.getChildAt(history.getChildCount() - 1);
		assertTrue(last.findViewById(R.id.delivered_indicator_textview).getWidth() > 0);
		ComposeMenuTest.tap(compose, last.findViewById(R.id.delivered_indicator));
		assertTrue(ShadowDialog.getLatestDialog() instanceof IosLikeBottomPopupMenu && ShadowDialog.getLatestDialog().isShowing());
		// Each offer's word stands on its own row of the menu.
		ListView offers = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 1; i < 3; i++) {
			View bg = offers.getChildAt(i).findViewById(R.id.bg);
			TextView word = (TextView) bg.findViewById(R.id.text);
			assertTrue(word.getText().length() > 0 && word.getWidth() > 0 && word.getTop() >= 0 && word.getBottom() <= bg.getHeight());
		}
		choose(2131166278L);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		// The phone's store holds the resent message alone, queued for the radio.
		SmsMmsManager.getInstance(app).syncMessages();
		Cursor sms = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "type" },
				"body = ?", new String[] { text }, null);
		assertEquals(1, sms.getCount());
		assertTrue(sms.moveToFirst());
		assertEquals(6, sms.getInt(0));
		sms.close();
		// The thread lists the received message and the resent one.
		history = Robolectric.buildActivity(ComposeMessageActivity.class, ComposeMessageActivity.createIntent(app, threadId)).setup().get().getHistory();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, history.getAdapter().getCount() - history.getHeaderViewsCount());
	}

	/**
	 * "Resend" on a failed message leaves its text in the editor with Send shown; one tap on
	 * Send sends it once, and the failed copy is gone from both stores.
	 */
	@Test
	public void failedMessageIsLeftInEditorToResend() throws Exception {
		String text = "This long reply did not go out because the radio had no service at all";
		ComposeMessageActivity compose = openWithFailedSms(text);
		ListView history = compose.getHistory();
		ComposeMenuTest.tap(compose, history.getChildAt(history.getChildCount() - 1).findViewById(R.id.delivered_indicator));
		choose(2131166277L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, compose.messageEditor.getText().toString());
		assertTrue(compose.sendButton.isShown() && compose.sendButton.isEnabled() && compose.sendButton.getWidth() > 0);
		assertEquals("Send", compose.sendButton.getText().toString());
		ComposeMenuTest.tap(compose, compose.sendButton);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		assertEquals(text, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0));
		assertEquals("", compose.messageEditor.getText().toString());
		SmsMmsManager.getInstance(app).syncMessages();
		for (String store : new String[] { "content://sms", "content://org.ralvoto.messages.provider.sms" }) {
			Cursor sms = app.getContentResolver().query(Uri.parse(store), new String[] { "type" }, "body = ?", new String[] { text }, null);
			assertTrue(store, sms.getCount() == 1 && sms.moveToFirst() && sms.getInt(0) == 6);
			sms.close();
		}
	}

	/**
	 * In a thread with an assistant ("+0" number), "Resend" on a failed note leaves its text
	 * (or picture) in the editor with Send shown; one tap on Send sends it once.
	 */
	@Test
	public void failedNoteIsLeftInEditorToResend() throws Exception {
		MessageUtils2.setEmessageEnabled(app, true);
		ServiceController<RalvotoXMPPService> xmpp = CommunityTestBase.emessagesAsTester1(app);
		String text = "Buy oat milk, two lemons and a loaf of rye bread";
		ComposeMessageActivity compose = openWithFailed(EmessageContract.CONTENT_URI.toString(), MessageUtils2.notesNumber, text);
		ListView history = compose.getHistory();
		ComposeMenuTest.tap(compose, history.getChildAt(history.getChildCount() - 1).findViewById(R.id.delivered_indicator));
		choose(2131166277L);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(text, compose.messageEditor.getText().toString());
		assertTrue(compose.sendButton.isShown() && compose.sendButton.isEnabled());
		ComposeMenuTest.tap(compose, compose.sendButton);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		Cursor rows = app.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "type" }, "body = ?", new String[] { text }, null);
		assertTrue(rows.getCount() == 1 && rows.moveToFirst() && rows.getInt(0) != 5);
		rows.close();

		// A picture that failed there stands in the editor, and goes out once, as a picture.
		File shelf = new File(app.getCacheDir(), "shelf.jpg");
		FileOutputStream out = new FileOutputStream(shelf);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		compose = openWithFailed(EmessageContract.CONTENT_URI.toString(), MessageUtils2.notesNumber, "[File] shelf.jpg", shelf);
		history = compose.getHistory();
		ComposeMenuTest.tap(compose, history.getChildAt(history.getChildCount() - 1).findViewById(R.id.delivered_indicator));
		choose(2131166277L);
		shadowOf(Looper.getMainLooper()).idle();
		Editable editor = compose.messageEditor.getText();
		assertEquals(1, editor.getSpans(0, editor.length(), UriImageSpan.class).length);
		assertTrue(compose.sendButton.isShown() && compose.sendButton.isEnabled());
		ComposeMenuTest.tap(compose, compose.sendButton);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		rows = app.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "type", "emessage_type", "body" },
				"address = ? AND body != ?", new String[] { MessageUtils2.notesNumber, text }, null);
		assertTrue(rows.getCount() == 1 && rows.moveToFirst());
		assertTrue(rows.getInt(0) != 5 && rows.getInt(1) == 2 && "[File] shelf.jpg".equals(rows.getString(2)));
		rows.close();
		xmpp.destroy();
	}

	/**
	 * A text typed and sent under one that reads "Sent" reads "Sending…" until the radio
	 * answers, then "Sent".
	 */
	@Test
	public void textWaitingForTheRadioReadsSending() throws Exception {
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The app's sync service keeps the thread in step with the phone's store.
		SmsMmsManager.getInstance(app).startSyncService();
		ServiceController<MmsSmsSyncService> sync = Robolectric.buildService(MmsSmsSyncService.class,
				ReceiveSmsTest.nextStarted(app, MmsSmsSyncService.class)).create().startCommand(0, 1);
		for (String text : new String[] { "Yes, on my way", "Ten minutes" }) {
			typeAndSend(compose, text);
			ReceiveSmsTest.idleThread("MmsSmsSync");
			assertEquals(text + " " + app.getString(R.string.em_sms_send_sending), lastRow(compose, text));
			radioAnswers(Activity.RESULT_OK);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(text + " " + app.getString(R.string.em_sms_send_sent), lastRow(compose, text));
		}
		sync.destroy();
	}

	/**
	 * A text sent as SMS in a thread of two numbers goes to each once, and both copies are
	 * listed in that thread, whose row in the Messages tab shows the text.
	 */
	@Test
	public void groupTextIsListedInTheGroupThread() throws Exception {
		HashSet<String> two = new HashSet<String>(Arrays.asList("+15550182244", "+15550182355"));
		long group = ThreadIds.getThreadIdForRecipients(app, two);
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, group)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String text = "Table tennis at the hall tonight, 7 pm?";
		typeAndSend(compose, text);
		radioAnswers(Activity.RESULT_OK);
		Cursor copies = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "address" },
				"body = ?", new String[] { text }, null);
		HashSet<String> to = new HashSet<String>();
		while (copies.moveToNext()) {
			to.add(copies.getString(0));
		}
		assertTrue(copies.getCount() == 2 && to.equals(two));
		copies.close();
		SmsMmsManager.getInstance(app).syncMessages();
		ListView history = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, group)).setup().get().getHistory();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, history.getAdapter().getCount() - history.getHeaderViewsCount());
		List<ConversationListItem> rows = ConversationListTest.rows(Robolectric.buildActivity(RalvotoMessage.class).setup().get());
		assertTrue(rows.size() == 2 && text.equals(ConversationListTest.snippetOf(rows.get(0))));
	}

	/** The text and status word of the thread's last row, once it shows that text (waited up to 10 s). */
	private static String lastRow(ComposeMessageActivity compose, String text) throws InterruptedException {
		ListView history = compose.getHistory();
		View last = null;
		for (int i = 0; i < 200 && (last == null || !text.equals(((TextView) last.findViewById(R.id.text_view)).getText().toString())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			last = history.getChildAt(history.getChildCount() - 1);
		}
		TextView word = (TextView) last.findViewById(R.id.delivered_indicator_textview);
		return ((TextView) last.findViewById(R.id.text_view)).getText() + " " + (word.isShown() ? word.getText() : "");
	}

	/**
	 * Signed in with e-messages on, a text to a number with no app account goes out
	 * as SMS and its row reads "Sent"; "Resend as SMS" on a failed e-message to it sends an SMS.
	 */
	@Test
	public void textToPhoneOnlyNumberGoesAsSmsWhileSignedIn() throws Exception {
		ServiceController<RalvotoXMPPService> xmpp = CommunityTestBase.emessagesAsTester1(app);
		SmsMmsManager.getInstance(app).syncMessages();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String text = "Friday works, I'll book a table for four";
		typeAndSend(compose, text);
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertTrue(sent != null && "+15550003333".equals(sent.getDestinationAddress()) && text.equals(sent.getParts().get(0)));
		while (shadowOf(app).getNextStartedService() != null) {
		}
		sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Robolectric.buildService(SmsReceiverService.class, ReceiveSmsTest.nextStarted(app, SmsReceiverService.class))
				.create().startCommand(0, 1);
		ReceiveSmsTest.idleThread("SmsReceiverService");
		ListView history = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get().getHistory();
		shadowOf(Looper.getMainLooper()).idle();
		View last = history.getChildAt(history.getChildCount() - 1);
		assertEquals(text, ((TextView) last.findViewById(R.id.text_view)).getText().toString());
		assertEquals(app.getString(R.string.em_sms_send_sent),
				((TextView) last.findViewById(R.id.delivered_indicator_textview)).getText().toString());

		// an e-message to it that was not sent goes out as SMS on "Resend as SMS"
		String failed = "Shall I bring the wine?";
		compose = openWithFailed(EmessageContract.CONTENT_URI.toString(), "+15550003333", failed);
		history = compose.getHistory();
		ComposeMenuTest.tap(compose, history.getChildAt(history.getHeaderViewsCount()).findViewById(R.id.delivered_indicator));
		choose(2131166278L);
		join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
		join("sendSms");
		sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertTrue("+15550003333".equals(sent.getDestinationAddress()) && failed.equals(sent.getParts().get(0)));
		CommunityTestBase.endXmpp(app, xmpp);
	}

	/**
	 * The warning before a file of 20 MB or more goes out without Wi-Fi. The send check shows
	 * it to the full version alone (the licence stays in force), so it is called here as that check
	 * calls it: its words, the "don't ask again" box beside its label, ticked by a finger, and Cancel.
	 */
	@Test
	public void largeFileWarningReads() throws Exception {
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		compose.showSelectorDialog(R.string.em_alert, R.string.em_file_too_large_confirm_send,
				R.string.em_try_to_send, R.string.cancel_button, new ActivityClickListener(compose));
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(SettingsJobsTest.textsOf(warning.getWindow().getDecorView()).startsWith(
				"Alert\n" + app.getString(R.string.em_file_too_large_confirm_send) + "\n\nDon't ask again\nSend anyway\nCancel\n"));
		View box = warning.findViewById(R.id.prompt_box);
		View label = warning.findViewById(R.id.alter_view);
		assertTrue(box.getWidth() > 0 && label.getWidth() > 0 && label.getLeft() >= box.getRight() && label.getTop() < box.getBottom());
		ConversationListTest.tap(box);
		assertTrue(!MessageUtils2.isShowDialog(app));
		// "Cancel" closes it.
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		warning.getWindow().getDecorView().findViewsWithText(found, "Cancel", View.FIND_VIEWS_WITH_TEXT);
		ConversationListTest.tap(found.get(0));
		assertTrue(!warning.isShowing());
	}

	/** Attach menu, "take picture": the camera writes its photo where it was told. */
	void takePicture(ComposeMessageActivity compose) throws Exception {
		compose.recordEditText.getImageCamera().performClick();
		choose(2131166401L);
		Intent camera = shadowOf(compose).getNextStartedActivityForResult().intent;
		FileOutputStream photo = new FileOutputStream(new File(app.getExternalCacheDir(), ".temp.jpg"));
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, photo);
		photo.close();
		shadowOf(compose).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the item of that id in the open menu. */
	static void choose(long id) {
		ListView items = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItemId(i) == id) {
				items.performItemClick(null, i, id);
			}
		}
	}

	/** Waits (bounded) for the app's worker threads of that name. */
	public static void join(String name) throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (name.equals(t.getName())) {
				t.join(10000);
			}
		}
	}

	/** Long-press on a message offers "copy", which puts its text on the clipboard. */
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

	/** A video thumbnail finished after its row was reused for another message is not shown there. */
	@Test
	public void videoThumbnailSkipsReusedRow() throws Exception {
		ReceiveSmsTest.inboxSms(app, "+15550003333", "On my way");
		SmsMmsManager.getInstance(app).syncMessages();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = compose.getHistory();
		int first = history.getHeaderViewsCount();
		MessageListItem item = (MessageListItem) history.getAdapter().getView(first, null, history);
		Uri video = Uri.parse("file:///nowhere/clip.mp4");
		item.setVideo(null, video);
		// the list reuses the row for its second message
		assertTrue(item == history.getAdapter().getView(first + 1, item, history));
		Drawable thumbnail = null;
		for (int i = 0; i < 50 && thumbnail == null; i++) {
			Thread.sleep(100);
			thumbnail = item.getItemDrawableFromCache(video.toString());
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(thumbnail);
		// the row's picture (of its picture and video layout)
		ImageView picture = (ImageView) item.findViewById(R.id.ems_img_layout_view_stub).findViewById(R.id.image_view);
		assertTrue(thumbnail != picture.getDrawable());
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

	/** The phone's MMS with this id holds the text "Look at this", then a picture. */
	private void hasTextAndPicture(long id) {
		Cursor parts = app.getContentResolver().query(Uri.parse("content://mms/" + id + "/part"),
				new String[] { "ct", "text" }, null, null, "seq");
		assertTrue(parts.moveToNext());
		assertEquals("Look at this", parts.getString(1));
		assertTrue(parts.moveToNext());
		assertTrue(parts.getString(0).startsWith("image/"));
		parts.close();
	}
}
