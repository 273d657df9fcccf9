package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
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
import org.ralvoto.messages.activity.OtrAuthDialogActivity;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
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
 * Jobs 66-67 (OTR) against the prosody stand-in: the app's service, bound by MmsApp, is tester1;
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
	 * Jobs 66 and 67 in the order a user meets them (one XMPP login a test process): tapping the
	 * conversation's title builds the OTR session; the peer's question is shown and answered, which
	 * verifies both ends; the peer ends the session and the app tells it was aborted.
	 */
	@Test
	public void otrSessionIsBuiltVerifiedAndEnded() throws Exception {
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
		// Job 66: built; the peer's key is kept, so tester2 counts as known.
		assertEquals(Boolean.TRUE, compose.otrEstablished);
		assertTrue(MmsApp.getXmppScript().hasSubscription(compose.otrAddress));

		// Encrypted both ways: the peer's text (it answers from its own domain) arrives in plain text, marked as OTR.
		peerHost.send(peerHost.session.transformSending("secret hello")[0]);
		final int chat = Message.Type.chat.ordinal();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return got[chat] != null;
			}
		});
		assertEquals("secret hello", got[chat].getStringExtra("xmpp_text"));
		assertTrue(got[chat].getBooleanExtra("xmpp_otr", false));

		// Job 67: the peer asks; the compose screen's receiver shows the question (broadcast 50).
		compose.otrEstablished = null;
		peerHost.session.initSmp("Where did we meet?", "lisbon");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return got[50] != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof org.ralvoto.messages.widget.OtrAuthDialog);
		assertTrue(dialog.isShowing());
		assertEquals("Where did we meet?", ((TextView) dialog.findViewById(R.id.otr_tv_rec)).getText().toString());

		// The answer screen, started the way the manifest lets the host start it, with the question's data.
		Intent answer = new Intent(app, OtrAuthDialogActivity.class).putExtra("targetJid", got[50].getStringExtra("otr_userid"))
				.putExtra("question", got[50].getStringExtra("otr_question"))
				.putExtra("tagValues", got[50].getIntExtra("otr_tagvalue", 0));
		OtrAuthDialogActivity screen = Robolectric.buildActivity(OtrAuthDialogActivity.class, answer).setup().get();
		assertEquals("Where did we meet?", ((TextView) screen.findViewById(R.id.otr_tv_rec)).getText().toString());
		((EditText) screen.findViewById(R.id.otr_et_answer)).setText("Lisbon");
		screen.findViewById(R.id.tv_sure).performClick();
		assertTrue(screen.isFinishing());

		// Both ends verified: the peer's engine, and the compose screen through broadcast 51.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return peerHost.verified != null && Boolean.TRUE.equals(compose.otrEstablished);
			}
		});
		assertEquals(Boolean.TRUE, peerHost.verified);

		// Job 66: the peer ends it; the app's session is gone and the app tells the conversation was aborted.
		peerHost.session.endSession();
		final String aborted = app.getString(R.string.em_otr_conversation_aborted);
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !MmsApp.getXmppScript().isRoomJoined(compose.otrAddress) && aborted.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Logs tester1 in through the app's own binding, opens the conversation with +15550002 (bound to
	 * tester2) and taps its title, which builds the OTR session; tester2's engine answers it.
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
		// The screen's handler of a title tap builds the session while none runs. (The control bar's
		// OTR button does the same behind the licence check, which refuses here.)
		compose.onClick(compose.findViewById(R.id.title));
		final String built = app.getString(R.string.em_otr_bulid_conversation_succeed_text);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return built.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals("tester2@xmpp.chat.example", compose.otrAddress);
		assertEquals(SessionStatus.ENCRYPTED, peerHost.session.getSessionStatus());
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
