package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.concurrent.Callable;

import net.java.otr4j.OtrEngineHost;
import net.java.otr4j.OtrPolicy;
import net.java.otr4j.OtrPolicyImpl;
import net.java.otr4j.OtrSessionManagerImpl;
import net.java.otr4j.crypto.OtrCryptoEngineImpl;
import net.java.otr4j.session.FragmenterInstructions;
import net.java.otr4j.session.InstanceTag;
import net.java.otr4j.session.Session;
import net.java.otr4j.session.SessionID;
import net.java.otr4j.session.SessionStatus;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.activity.CommunityTestBase;
import org.ralvoto.messages.activity.EnhancedPasswordCipherActivity;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.MessageStore;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.util.LicenceJobsTest;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages.widget.OtrAuthDialog;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * OTR against the prosody stand-in: the app's service, bound by MmsApp, is tester1;
 * tester2 is a plain Smack connection with its own otr4j session (PeerHost).
 */
@RunWith(AppTestRunner.class)
public class OtrJobsTest {

	private Application app;
	private ServiceController<RalvotoXMPPService> controller;
	private XMPPTCPConnection peer;
	private PeerHost peerHost;
	private ComposeMessageActivity compose;

	@Before
	public void setUp() throws Exception {
		ReceiveSmsTest.freshProcess();
		ReflectionHelpers.setStaticField(MmsApp.class, "xmppScript", null);
		StandInServer.start();
		PhoneStores.register();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
		if (controller != null) {
			((XMPPTCPConnection) ReflectionHelpers.getField(controller.get(), "xmppConnection")).disconnect();
		}
	}

	/**
	 * OTR behind the licence check, which refuses here: the control bar's OTR button shows the
	 * failed check; an OTR session that tester2 starts, or a tap on the conversation's title, builds
	 * none, and tester2's text stays plain. (The peer's question needs a session: it ends here.)
	 */
	@Test
	public void noOtrSessionStartsWhileTheLicenceCheckFails() throws Exception {
		final Intent[] got = new Intent[52];
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("xmpp_type", -1);
				if (type >= 0 && type < got.length) {
					got[type] = intent;
				}
			}
		}, new IntentFilter("xmpp_receiver_broadcast"));
		establish();
		// A tap in the middle of the title opens the control bar; its OTR button asks for the licence.
		View bar = compose.titleBar;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(compose.findViewById(R.id.otr).performClick());
		final String failed = app.getString(R.string.license_title_genuine_validation_failed);
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && LicenceJobsTest.viewWithText(dialog.getWindow().getDecorView(), failed) != null;
			}
		});
		// The bar's secret button asks for a password; once chosen, the thread turns secret
		// and the bar closes.
		View controlBar = compose.findViewById(R.id.msg_control_bar);
		ComposeMenuTest.tap(compose, compose.findViewById(R.id.secret));
		Intent choose = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(EnhancedPasswordCipherActivity.class.getName(), choose.getComponent().getClassName());
		assertTrue(controlBar.isShown());
		shadowOf(compose).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("password", "2468"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(compose.mEncryptionTypeManager.isMask());
		assertFalse(controlBar.isShown());

		// tester2 starts OTR, then writes; the app takes the text as plain.
		String app1 = ((XMPPTCPConnection) ReflectionHelpers.getField(controller.get(), "xmppConnection")).getUser();
		peerHost.session = peerHost.engine.getSession(new SessionID(peer.getUser(), app1, "xmpp"));
		peerHost.session.startSession();
		Message hello = new Message(app1, Message.Type.chat);
		hello.setBody("plain hello");
		peer.sendPacket(hello);
		final int chat = Message.Type.chat.ordinal();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return got[chat] != null;
			}
		});
		assertEquals("plain hello", got[chat].getStringExtra("xmpp_text"));
		assertFalse(got[chat].getBooleanExtra("xmpp_otr", false));

		// The title's tap builds none either: the app tells the build failed.
		compose.onClick(compose.findViewById(R.id.title));
		final String none = app.getString(R.string.em_otr_bulid_conversation_fail_text);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return none.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(SessionStatus.PLAINTEXT, peerHost.session.getSessionStatus());
		assertFalse(Boolean.TRUE.equals(compose.otrEstablished));

		// In a licensed copy an OTR text is filed under "+NUMBER#ralvoto.otr"; that thread opens
		// secret, so compose answers it encrypted.
		ContentValues values = new ContentValues();
		values.put("address", Conversation.encryptAddress("+15550002"));
		values.put("body", "off the record");
		values.put("type", 1);
		values.put("date", System.currentTimeMillis());
		Uri filed = MessageStore.getInstance(app).insertMessage(values);
		Cursor row = app.getContentResolver().query(filed, new String[] { "thread_id" }, null, null, null);
		assertTrue(row.moveToFirst());
		ComposeMessageActivity otr = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, row.getLong(0))).setup().get();
		assertTrue(otr.conversation.isSecret());
	}

	/**
	 * The OTR question's dialogs as the conversation builds them (no session can bring the peer's question
	 * while the licence check fails, so the service's broadcast of it is sent here): the question,
	 * who asks, the answer field, and Cancel and OK side by side at a finger's size; a tap on Cancel
	 * closes it. The questions that the title's tap offers in a licensed copy each read beside their mark.
	 */
	@Test
	public void otrQuestionDialogsShowTheirWords() throws Exception {
		long threadId = ReceiveSmsTest.inboxSms(app, "+15550002", "Shall we talk off the record?");
		SmsMmsManager.getInstance(app).syncMessages();
		compose = Robolectric.buildActivity(ComposeMessageActivity.class, ComposeMessageActivity.createIntent(app, threadId))
				.setup().get();
		app.sendBroadcast(new Intent("xmpp_receiver_broadcast").putExtra("xmpp_type", 50)
				.putExtra("otr_userid", "tester2").putExtra("otr_question", "Where did we first meet?"));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog asked = ShadowDialog.getLatestDialog();
		TextView cancel = (TextView) asked.findViewById(R.id.tv_cancel);
		TextView ok = (TextView) asked.findViewById(R.id.tv_sure);
		assertEquals(app.getString(R.string.em_cancel) + "|" + app.getString(R.string.ok), cancel.getText() + "|" + ok.getText());
		assertTrue(cancel.getHeight() >= 40 && ok.getHeight() == cancel.getHeight() && ok.getTop() == cancel.getTop() && ok.getLeft() >= cancel.getRight());
		assertTrue(asked.findViewById(R.id.otr_et_answer).getTop() > asked.findViewById(R.id.tv_otr_from).getBottom());
		org.ralvoto.messages.ConversationListTest.tap(cancel);
		assertFalse(asked.isShowing());

		OtrAuthDialog questions = new OtrAuthDialog(app, true);
		questions.showAuthList(new OtrSendDialogAdapter(compose, compose.buildOtrQuestions()), null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.em_send), ((TextView) questions.findViewById(R.id.tv_sure)).getText().toString());
		android.widget.ListView list = (android.widget.ListView) questions.findViewById(R.id.otr_listview);
		View first = list.getChildAt(0);
		View question = first.findViewById(R.id.name_itemText), mark = first.findViewById(R.id.select_itemText);
		assertEquals(app.getString(R.string.em_otr_first_default_question), ((TextView) question).getText().toString());
		assertTrue(first.getHeight() >= 40 && mark.getWidth() > 0 && mark.getLeft() >= question.getRight()
				&& Math.abs(mark.getTop() + mark.getHeight() / 2 - question.getTop() - question.getHeight() / 2) <= 2);
	}

	/** An OTR question or answer that the session fails to send shows the conversation that the authentication failed. */
	@Test
	public void otrQuestionAndAnswerTheSessionFailsToSendShowAFailure() throws Exception {
		final int[] failed = new int[1];
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				failed[0] += intent.getIntExtra("xmpp_type", -1) == 55 ? 1 : 0;
			}
		}, new IntentFilter("xmpp_receiver_broadcast"));
		establish();
		String jid = peer.getUser();
		controller.get().initOtr(((XMPPTCPConnection) ReflectionHelpers.getField(controller.get(), "xmppConnection")).getUser());
		Object otr = ReflectionHelpers.callInstanceMethod(controller.get(), "getOtrSession", ReflectionHelpers.ClassParameter.from(String.class, jid));
		final Object engine = ReflectionHelpers.getField(otr, "session");
		ReflectionHelpers.setField(otr, "session", java.lang.reflect.Proxy.newProxyInstance(Session.class.getClassLoader(),
				new Class<?>[] { Session.class }, (proxy, method, args) -> {
					if (method.getName().endsWith("Smp")) {
						throw new net.java.otr4j.OtrException(new java.io.IOException("not sent"));
					}
					return method.invoke(engine, args);
				}));
		MmsApp.getXmppScript().startOtrAuth(jid, "Where did we first meet?", "Lisbon");
		MmsApp.getXmppScript().respondOtrAuth(jid, "Where did we first meet?", "Lisbon", 0);
		await(() -> failed[0] == 2);
		assertEquals(app.getString(R.string.em_otr_authenticate_fail), ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.setField(otr, "session", engine);
	}

	/**
	 * Logs tester1 in through the app's own binding, opens the conversation with +15550002 (bound to
	 * tester2) and finds the OTR address of tester2.
	 */
	private void establish() throws Exception {
		controller = CommunityTestBase.bindXmpp(app, "tester1");
		CommunityTestBase.awaitXmppLogin();

		peer = CommunityTestBase.peer("tester2", "test");
		peerHost = new PeerHost(peer);

		ContactInfo tester2 = new ContactInfo();
		tester2.setEid("tester2");
		tester2.setJid("tester2");
		tester2.setCid("test");
		tester2.setNumber("+15550002");
		tester2.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
		ContactLookup.insertUserData(app, tester2);
		long threadId = ReceiveSmsTest.inboxSms(app, "+15550002", "Shall we talk off the record?");
		SmsMmsManager.getInstance(app).syncMessages();

		compose = Robolectric.buildActivity(ComposeMessageActivity.class, ComposeMessageActivity.createIntent(app, threadId))
				.setup().get();
	}

	/** Runs the main looper until the condition holds (about 15 s at most). */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call().booleanValue()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("condition not met in time", condition.call().booleanValue());
	}

	/** tester2's OTR end: otr4j over the plain Smack connection, answering the app's first query. */
	static final class PeerHost implements OtrEngineHost, PacketListener {
		final XMPPTCPConnection connection;
		final OtrSessionManagerImpl engine = new OtrSessionManagerImpl(this);
		final OtrPolicy policy = new OtrPolicyImpl(OtrPolicy.ALLOW_V2 | OtrPolicy.ALLOW_V3 | OtrPolicy.ERROR_START_AKE);
		final KeyPair keys;
		volatile Session session;
		volatile Boolean verified;

		PeerHost(XMPPTCPConnection connection) throws Exception {
			this.connection = connection;
			KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
			generator.initialize(1024);
			keys = generator.generateKeyPair();
			connection.addPacketListener(this, new MessageTypeFilter(Message.Type.chat));
		}

		public void processPacket(Packet packet) {
			Message message = (Message) packet;
			if (session == null) {
				session = engine.getSession(new SessionID(connection.getUser(), message.getFrom(), "xmpp"));
			}
			try {
				session.transformReceiving(message.getBody());
			} catch (net.java.otr4j.OtrException e) {
				throw new IllegalStateException(e);
			}
		}

		void send(String text) throws Exception {
			Message message = new Message(session.getSessionID().getUserID(), Message.Type.chat);
			message.setBody(text);
			connection.sendPacket(message);
		}

		public void injectMessage(SessionID sessionID, String msg) throws net.java.otr4j.OtrException {
			try {
				send(msg);
			} catch (Exception e) {
				throw new net.java.otr4j.OtrException(e);
			}
		}

		public KeyPair getLocalKeyPair(SessionID sessionID) {
			return keys;
		}

		public byte[] getLocalFingerprintRaw(SessionID sessionID) {
			try {
				return new OtrCryptoEngineImpl().getFingerprintRaw(keys.getPublic());
			} catch (net.java.otr4j.crypto.OtrCryptoException e) {
				throw new IllegalStateException(e);
			}
		}

		public OtrPolicy getSessionPolicy(SessionID sessionID) {
			return policy;
		}

		public FragmenterInstructions getFragmenterInstructions(SessionID sessionID) {
			return new FragmenterInstructions(FragmenterInstructions.UNLIMITED, FragmenterInstructions.UNLIMITED);
		}

		public void verify(SessionID sessionID, String fingerprint, boolean approved) {
			verified = Boolean.TRUE;
		}

		public void unverify(SessionID sessionID, String fingerprint) {
			verified = Boolean.FALSE;
		}

		public void smpError(SessionID sessionID, int tlvType, boolean cheated) {
			verified = Boolean.FALSE;
		}

		public void smpAborted(SessionID sessionID) {
			verified = Boolean.FALSE;
		}

		public void unreadableMessageReceived(SessionID sessionID) {
		}

		public void unencryptedMessageReceived(SessionID sessionID, String msg) {
		}

		public void showError(SessionID sessionID, String error) {
		}

		public void finishedSessionMessage(SessionID sessionID, String msgText) {
		}

		public void requireEncryptedMessage(SessionID sessionID, String msgText) {
		}

		public void askForSecret(SessionID sessionID, InstanceTag receiverTag, String question) {
		}

		public String getReplyForUnreadableMessage(SessionID sessionID) {
			return null;
		}

		public String getFallbackMessage(SessionID sessionID) {
			return "";
		}

		public void messageFromAnotherInstanceReceived(SessionID sessionID) {
		}

		public void multipleInstancesDetected(SessionID sessionID) {
		}
	}
}
