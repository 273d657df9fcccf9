package org.ralvoto.messages.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.acc.util.AttachmentCodec;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.transaction.ems.SendFileService;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.ui.MessageNoticeListItem;
import org.ralvoto.messages.ui.ComposeSendTest;
import org.ralvoto.messages.voice.ContactList;
import org.ralvoto.messages.voice.TextUtil;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

/**
 * XMPP e-messages against the prosody stand-in (stubs/prosody/start.sh) and
 * the web stand-in: the app's own service, bound by MmsApp, logs in tester1; a plain Smack
 * connection is tester2.
 */
@RunWith(AppTestRunner.class)
public class XmppJobsTest {

	private ServiceController<RalvotoXMPPService> controller;
	private XMPPTCPConnection peer;

	@Before
	public void setUp() throws Exception {
		// The app's binder of an earlier test must not stand in for this test's service.
		Field script = MmsApp.class.getDeclaredField("xmppScript");
		script.setAccessible(true);
		script.set(null, null);
		StandInServer.start();
		PhoneStores.register();
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
		if (controller != null) {
			controller.get().xmppConnection.disconnect();
		}
	}

	/** The app binds its XMPP service the way the host does and logs in with the stored account. */
	private RalvotoXMPPService bindAndLogin(String user, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent action = new Intent("org.ralvoto.messages.xmpp.RalvotoXMPPAction").setPackage(app.getPackageName());
		controller = Robolectric.buildService(RalvotoXMPPService.class, action).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
				new ComponentName(app, RalvotoXMPPService.class), controller.get().onBind(action));
		MessageStatusWriter.putString(app, "ralvoto_email_key", user);
		MessageStatusWriter.putString(app, "ralvoto_pass_key", password);
		MmsApp.getInstance().bindXmppAndCheck();
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; user != null && i < 100 && controller.get().fileTransferManager == null; i++) {
			Thread.sleep(50);
		}
		return controller.get();
	}

	private XMPPTCPConnection peer(String user, String password) throws Exception {
		RalvotoXMPPHostInfo host = new RalvotoXMPPHostInfo();
		ConnectionConfiguration config = new ConnectionConfiguration(host.getHost(), host.getPort(), host.getServiceName());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		peer = new XMPPTCPConnection(config);
		peer.connect();
		peer.login(user, password, "test");
		return peer;
	}

	@Test
	public void loginAndReceiveChatMessage() throws Exception {
		RalvotoXMPPService service = bindAndLogin("tester1", "tester1pw");
		assertTrue("app logged in to prosody", service.isXmppAuthenticated());
		assertTrue(MmsApp.getXmppScript().isLoggedIn());

		XMPPTCPConnection other = peer("tester2", "tester2pw");
		Message message = new Message(service.xmppConnection.getUser(), Message.Type.chat);
		message.setBody("hello from tester2");
		other.sendPacket(message);

		String body = null;
		for (int i = 0; i < 100 && body == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(EmessageContract.CONTENT_URI,
					new String[] { "body", "emessage_address" }, "body = ?", new String[] { "hello from tester2" }, null);
			if (c != null && c.moveToFirst()) {
				body = c.getString(0);
				assertEquals("tester2", c.getString(1));
			}
			if (c != null) {
				c.close();
			}
		}
		assertEquals("hello from tester2", body);

		// The compose "send" of an e-message to a number bound to tester2 reaches tester2.
		PacketCollector inbox = other.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		send("5550002", "reply from tester1");
		Message got = (Message) inbox.nextResult(5000);
		assertNotNull("tester2 got the e-message", got);
		assertEquals("reply from tester1", got.getBody());
		assertTrue(got.getFrom(), got.getFrom().startsWith("tester1@"));

		// Tester2 also sends a text, two files as cloud links and a voice note; the thread,
		// opened from the Messages tab, settles: its rows are laid out once, not again on every frame.
		File voice = File.createTempFile("voice", ".amr");
		FileOutputStream out = new FileOutputStream(voice);
		out.write("#!AMR\n0123456789".getBytes("UTF-8"));
		out.close();
		String link = "\nhttps://dav1.messenger.example/download_emessage_file/";
		String[] bodies = { "Here are the files", "notes.txt\n2 KB\nmeeting notes" + link + String.format("%064x", 1),
				"plan.pdf\n40 KB\nthe plan" + link + String.format("%064x", 2), AttachmentCodec.encodeFileAttachment(3, voice) };
		for (String text : bodies) {
			message = new Message(service.xmppConnection.getUser(), Message.Type.chat);
			message.setBody(text);
			other.sendPacket(message);
		}
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 100 && count(app, "tester2") < 5; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		home.getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ConversationListTest.tap(ConversationListTest.rows((RalvotoMessage) home.getCurrentActivity()).get(0));
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView history = compose.getHistory();
		assertEquals(5, history.getAdapter().getCount() - history.getHeaderViewsCount());
		final int[] layouts = new int[1];
		history.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				layouts[0]++;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, layouts[0]);
	}

	/** The messages of the thread with this e-message address. */
	private static int count(Application app, String address) {
		Cursor c = app.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "_id" },
				"emessage_address = ?", new String[] { address }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** Offline, the e-message cannot go, so the app sends it as an SMS. */
	@Test
	public void offlineEmessageFallsBackToSms() throws Exception {
		RalvotoXMPPService service = bindAndLogin(null, null);
		assertFalse(service.isXmppAuthenticated());
		send("5550002", "offline text");
		Application app = RuntimeEnvironment.getApplication();
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(SendFileService.class.getName())) {
					started = next;
				}
			}
		}
		assertNotNull("send result handed to SendFileService", started);
		Robolectric.buildService(SendFileService.class, started).create().startCommand(0, 1);
		// The fallback SMS is queued in the phone's store (type 6) and goes through SmsManager.
		String body = null;
		for (int i = 0; i < 100 && body == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), new String[] { "body" },
					"address = ? AND type = 6", new String[] { "5550002" }, null);
			if (c != null && c.moveToFirst()) {
				body = c.getString(0);
			}
			if (c != null) {
				c.close();
			}
		}
		assertEquals("offline text", body);
	}

	/** A chat message is translated through the translator service (token, then translate). */
	@Test
	public void translateMessage() throws Exception {
		File words = new File(System.getProperty("standin.dir", "target/standin"), "files/translator/en-de.properties");
		words.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(words);
		out.write("good=gut\nmorning=Morgen\n".getBytes("UTF-8"));
		out.close();
		TranslatorService translator = TranslatorService.getInstance();
		assertEquals("good morning", translator.translateText("good morning", "en", "en"));
		assertEquals("gut Morgen, Anna", translator.translateText("good morning, Anna", "en", "de"));
		// A token the service no longer knows is fetched again.
		translator.accessToken = "stale";
		assertEquals("gut", translator.translateText("good", "en", "de"));
	}

	/**
	 * A friend-request notice arrives and shows in its thread as one row: the community and
	 * the requester, then Accept, Decline and Block side by side; a finger on Accept answers it, and
	 * the answer takes the buttons' place. Text is measured as drawn.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void friendRequestNoticeIsAllowed() throws Exception {
		bindAndLogin("tester1", "tester1pw");
		Application app = RuntimeEnvironment.getApplication();
		// The community the request comes from: a room of tester2's, where tester2 is Bob.
		String room = "acc" + System.currentTimeMillis();
		new MultiUserChat(peer("tester2", "tester2pw"), room + "@chatroom.xmpp.example").join("tester2");
		XmppUtils.setAccExtInfo(app, "c", "tester2", room, "Hiking club", "", "Walks on Sundays");
		RalvotoUserProfile bob = new RalvotoUserProfile(room + "@chatroom.xmpp.example", "b1_Bob");
		bob.setNickname("Bob");
		bob.setMood("Out on the hills");
		bob.setAge(31);
		XmppUtils.getAccInfoByGeo(app, "device", "tester2", bob);
		String actions = "https://auth.example/index.php/tools/em/friendship_action.php?id=7&action=";
		String notice = "{\"type\":\"friend-request\",\"display\":true,\"acc_name\":\"" + room + "\",\"occupant_id\":\""
				+ bob.getMd5OccupantId() + "\",\"ralvoto_id\":\"tester2\",\"post_script\":\"please add me\",\"response_actions\":["
				+ "{\"name\":\"allow\",\"uri\":\"" + actions + "allow\"},{\"name\":\"reject\",\"uri\":\"" + actions + "reject\"},"
				+ "{\"name\":\"block\",\"uri\":\"" + actions + "block\"}]}";
		Intent in = RalvotoXMPPService.createBroadcastIntent(app);
		in.putExtra("xmpp_type", 1);
		in.putExtra("xmpp_from", "notices@service.example/notice");
		in.putExtra("xmpp_text", notice);
		in.putExtra("xmpp_eid", "notice-1");
		app.sendBroadcast(in);
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = app.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "_id", "thread_id", "emessage_type", "emessage_status" },
				"emessage_id = ?", new String[] { "notice-1" }, null);
		assertTrue("notice stored", c.moveToFirst());
		long id = c.getLong(0);
		long threadId = c.getLong(1);
		assertEquals(7, c.getInt(2));
		assertEquals(7, c.getInt(3));
		c.close();

		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				new Intent(app, ComposeMessageActivity.class).putExtra("thread_id", threadId)).setup().get();
		MessageNoticeListItem item = null;
		TextView name = null;
		for (int i = 0; i < 100 && (name == null || name.getWidth() == 0); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			item = findNotice(compose.getHistory());
			name = item == null ? null : (TextView) item.findViewById(R.id.message_personal_name);
		}
		assertEquals("Bob", name.getText().toString());
		assertTrue(name.isShown() && item.findViewById(R.id.message_personal_mood).getWidth() > 0);
		View allow = item.findViewById(R.id.msg_notice_btm_allow_btn);
		int[] words = { R.string.em_acc_notice_action_allow, R.string.em_acc_notice_action_reject, R.string.em_acc_notice_action_block };
		int[] ids = { R.id.msg_notice_btm_allow_btn, R.id.msg_notice_btm_reject_btn, R.id.msg_notice_btm_block_btn };
		for (int i = 0; i < 3; i++) {
			TextView button = (TextView) item.findViewById(ids[i]);
			assertEquals(app.getString(words[i]), button.getText().toString());
			assertTrue(button.isShown() && button.getWidth() > 0 && button.getTop() == allow.getTop());
		}
		assertTrue(item.getHeight() < 400);
		ConversationListTest.tap(allow);
		TextView result = (TextView) item.findViewById(R.id.msg_notice_btm_tv);
		String allowed = app.getString(R.string.em_acc_notice_action_result_allowed);
		for (int i = 0; i < 100 && !allowed.equals(String.valueOf(result.getText())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(allowed, String.valueOf(result.getText()));
		assertTrue(result.isShown() && !allow.isShown());
		c = app.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "emessage_status" },
				"_id = ?", new String[] { String.valueOf(id) }, null);
		assertTrue(c.moveToFirst());
		assertEquals(8, c.getInt(0));
		c.close();
	}

	/** The notice row of the conversation's message list, as the list shows it. */
	private static MessageNoticeListItem findNotice(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof MessageNoticeListItem) {
				return (MessageNoticeListItem) list.getChildAt(i);
			}
		}
		return null;
	}

	/** What the compose screen does on "send": a working message sent to the recipients. */
	private void send(String number, String text) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ContactInfo tester2 = new ContactInfo();
		tester2.setEid("tester2");
		tester2.setCid("test");
		tester2.setNumber(number);
		tester2.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
		ContactLookup.insertUserData(app, tester2);
		TextUtil message = TextUtil.create(app);
		message.setText(text);
		message.send(ContactList.parseSingle(number));
		ComposeSendTest.join("sendMessage");
		shadowOf(Looper.getMainLooper()).idle();
	}
}
