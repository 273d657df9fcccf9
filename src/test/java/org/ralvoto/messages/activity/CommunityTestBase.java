package org.ralvoto.messages.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.xmpp.RalvotoXMPPHostInfo;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages.xmpp.ResultCode;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What the community tests share: the app's XMPP service logged in as the host binds it, and
 * its end after each test.
 */
public abstract class CommunityTestBase {

	protected final Application app = RuntimeEnvironment.getApplication();

	protected ServiceController<RalvotoXMPPService> xmpp;

	@After
	public void tearDownXmpp() throws Exception {
		if (xmpp != null) {
			endXmpp(app, xmpp);
		}
		// a login's local lookup (about 5 s) ends here, not in the next test, whose screens would take its result
		for (int i = 0; i < 200 && ResultCode.TYPE_TRYJOINING.name()
				.equals(HomeSettings.getString2(app, "xmpp_join_state", "")); i++) {
			Thread.sleep(50);
			idle();
		}
	}

	/** Ends the app's XMPP service after a test. */
	public static void endXmpp(Application app, ServiceController<RalvotoXMPPService> xmpp) throws Exception {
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

	/** Position of a community in the tab's list, or -1. */
	protected static int positionOf(CloudSettingActivity a, String jid) {
		for (int i = 0; i < a.adapter.getCount(); i++) {
			Object room = a.adapter.getItem(i);
			if (room instanceof ChatMessage && jid.equals(((ChatMessage) room).getBody())) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the view, or with row set the list row that holds it, lies whole on screen. */
	protected static boolean wholeOnScreen(android.view.View v, boolean row) {
		while (row && !(v.getParent() instanceof android.widget.AbsListView)) {
			v = (android.view.View) v.getParent();
		}
		android.graphics.Rect shown = new android.graphics.Rect();
		return v.isShown() && v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight() && shown.width() == v.getWidth();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger's press and lift at the middle of the view, through its window. */
	protected static void tap(android.view.View view) {
		org.ralvoto.messages.ConversationListTest.tap(view);
		idle();
	}

	/** Runs posted work until a screen is started or about 10 s have passed. */
	protected Intent waitForStart() throws InterruptedException {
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
	protected void loginXmpp(String user) throws Exception {
		xmpp = bindXmpp(app, user);
		awaitXmppLogin();
	}

	/** A fresh app with the web stand-ins and phone stores, e-messages on, logged in as tester1. */
	public static ServiceController<RalvotoXMPPService> emessagesAsTester1(Application app) throws Exception {
		ReceiveSmsTest.freshProcess();
		StandInServer.start();
		PhoneStores.register();
		HomeSettings.putBoolean2(app, "emessage_key", true);
		ServiceController<RalvotoXMPPService> xmpp = bindXmpp(app, "tester1");
		awaitXmppLogin();
		return xmpp;
	}

	/** The app's XMPP service, bound as the host binds it, with this account (password user + "pw") stored. */
	public static ServiceController<RalvotoXMPPService> bindXmpp(Application app, String user) throws Exception {
		Intent action = new Intent("org.ralvoto.messages.xmpp.RalvotoXMPPAction").setPackage(app.getPackageName());
		ServiceController<RalvotoXMPPService> xmpp = Robolectric.buildService(RalvotoXMPPService.class, action).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
				new ComponentName(app, RalvotoXMPPService.class), xmpp.get().onBind(action));
		MessageStatusWriter.putString(app, "ralvoto_email_key", user);
		MessageStatusWriter.putString(app, "ralvoto_pass_key", user + "pw");
		MmsApp.getInstance().bindXmppAndCheck();
		idle();
		return xmpp;
	}

	/** Waits (about 30 s at most) until the app is logged in to prosody. */
	public static void awaitXmppLogin() throws Exception {
		for (int i = 0; i < 600 && !MmsApp.getXmppScript().isLoggedIn(); i++) {
			Thread.sleep(50);
		}
		assertTrue("logged in to prosody", MmsApp.getXmppScript().isLoggedIn());
	}

	/** Another account's own connection to the prosody stand-in, logged in as this resource. */
	public static XMPPTCPConnection peer(String user, String resource) throws Exception {
		RalvotoXMPPHostInfo host = new RalvotoXMPPHostInfo();
		ConnectionConfiguration config = new ConnectionConfiguration(host.getHost(), host.getPort(), host.getServiceName());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection peer = new XMPPTCPConnection(config);
		peer.connect();
		peer.login(user, user + "pw", resource);
		return peer;
	}

	/** A room that the peer's user makes on the server and owns, named when a name is given, locked by a secret if one is. */
	public static org.jivesoftware.smackx.muc.MultiUserChat madeRoom(XMPPTCPConnection peer, String jid, String name, String... secret) throws Exception {
		org.jivesoftware.smackx.muc.MultiUserChat room = new org.jivesoftware.smackx.muc.MultiUserChat(peer, jid);
		room.create(org.jivesoftware.smack.util.StringUtils.parseName(peer.getUser()));
		org.jivesoftware.smackx.xdata.Form form = room.getConfigurationForm().createAnswerForm();
		if (name != null) {
			form.setAnswer("muc#roomconfig_roomname", name);
		}
		for (String password : secret) {
			form.setAnswer("muc#roomconfig_passwordprotectedroom", true);
			form.setAnswer("muc#roomconfig_roomsecret", password);
		}
		room.sendConfigurationForm(form);
		return room;
	}
}
