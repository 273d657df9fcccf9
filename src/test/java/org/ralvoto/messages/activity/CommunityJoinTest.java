package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;


import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.RalvotoXMPPHostInfo;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 36-37: tapping a community not yet joined asks for a nickname; with one set, the app joins
 * the room on the XMPP server and opens the chat room.
 */
@RunWith(AppTestRunner.class)
public class CommunityJoinTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<RalvotoXMPPService> xmpp;

	private XMPPTCPConnection peer;

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
		if (xmpp != null) {
			xmpp.destroy();
			for (int i = 0; i < 100 && MmsApp.getXmppScript().isLoggedIn(); i++) {
				Thread.sleep(50);
			}
			// the host tells the app its service is gone (as when its process ends), so the
			// next test's app does not log in through this one
			java.lang.reflect.Field connection = MmsApp.class.getDeclaredField("xmppConnection");
			connection.setAccessible(true);
			((android.content.ServiceConnection) connection.get(MmsApp.getInstance()))
					.onServiceDisconnected(new ComponentName(app, RalvotoXMPPService.class));
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs posted work until a screen is started or about 10 s have passed. */
	private Intent waitForStart() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * The app's XMPP service, bound as the host binds it, logged in; each test its own account, as
	 * a session of an earlier test may still come back.
	 */
	private void loginXmpp(String user) throws Exception {
		Intent action = new Intent("org.ralvoto.messages.xmpp.RalvotoXMPPAction").setPackage(app.getPackageName());
		xmpp = Robolectric.buildService(RalvotoXMPPService.class, action).create();
		RalvotoXMPPService service = xmpp.get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
				new ComponentName(app, RalvotoXMPPService.class), service.onBind(action));
		MessageStatusWriter.putString(app, "ralvoto_email_key", user);
		MessageStatusWriter.putString(app, "ralvoto_pass_key", user + "pw");
		MmsApp.getInstance().bindXmppAndCheck();
		idle();
		for (int i = 0; i < 600 && !MmsApp.getXmppScript().isLoggedIn(); i++) {
			Thread.sleep(50);
		}
		assertTrue("logged in to prosody", MmsApp.getXmppScript().isLoggedIn());
	}

	/** Position of a community in the tab's list, or -1. */
	private static int positionOf(CloudSettingActivity a, String jid) {
		for (int i = 0; i < a.adapter.getCount(); i++) {
			Object room = a.adapter.getItem(i);
			if (room instanceof ChatMessage && jid.equals(((ChatMessage) room).getBody())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void joinCommunityAfterSettingANickname() throws Exception {
		StandInServer.start();
		loginXmpp("tester4");
		MessageUtils2.setLanguage(app, "en");
		String jid = "en-other-n-999-00-join" + System.nanoTime() + "@chatroom.xmpp.example";
		// the community exists on the server: its creator is in it
		RalvotoXMPPHostInfo host = new RalvotoXMPPHostInfo();
		ConnectionConfiguration config = new ConnectionConfiguration(host.getHost(), host.getPort(), host.getServiceName());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		peer = new XMPPTCPConnection(config);
		peer.connect();
		peer.login("tester2", "tester2pw", "test");
		new MultiUserChat(peer, jid).join("tester2");
		ChatMessage room = new ChatMessage();
		room.setBody(jid);
		room.setJid("Joinable");
		room.setMessageId("tester2");
		MessageStore.getInstance(app).insertChatRoom(room);
		CloudSettingActivity tab = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		for (int i = 0; i < 100 && positionOf(tab, jid) < 0; i++) {
			Thread.sleep(50);
			idle();
		}
		tab.communitiesListView.performItemClick(null, positionOf(tab, jid), 0);
		Intent profile = waitForStart();
		assertEquals(PersonalInfoActivity.class.getName(), profile.getComponent().getClassName());

		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
		EditText name = (EditText) a.findViewById(R.id.nickname);
		name.setText(" ");
		a.findViewById(R.id.buttonRight).performClick();
		assertEquals(app.getString(R.string.ed_hint_nickname), ShadowToast.getTextOfLatestToast());

		name.setText("Alice");
		a.findViewById(R.id.buttonRight).performClick();
		Intent chat = waitForStart();
		assertNotNull("chat room opened after joining; toast: " + ShadowToast.getTextOfLatestToast(), chat);
		assertEquals(org.ralvoto.messages.account.AccActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(jid, chat.getStringExtra("xmpp_mucroom"));
	}
}
