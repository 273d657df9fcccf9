package org.ralvoto.messages.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.activity.CommunityTestBase;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app's XMPP connection service: it logs in again after a network change (its connectivity
 * receiver drops the old socket) and after the server closed the session while the network was
 * away; the contact scan and a contact's deletion add to and take off its roster.
 */
@RunWith(AppTestRunner.class)
public class XmppConnectionTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<RalvotoXMPPService> xmpp;

	@After
	public void tearDown() throws Exception {
		if (xmpp != null) {
			xmpp.destroy();
			// the app sees the service's process end, as its next bind must not reach this one
			java.lang.reflect.Field connection = MmsApp.class.getDeclaredField("xmppConnection");
			connection.setAccessible(true);
			((android.content.ServiceConnection) connection.get(MmsApp.getInstance()))
					.onServiceDisconnected(new ComponentName(app, RalvotoXMPPService.class));
		}
	}

	/**
	 * The app binds its service as the host does and logs in; its start-up work (the token login,
	 * then XmppConnectTask, which tears down a connection it finds closed) is let finish first.
	 */
	private RalvotoXMPPService login(String user) throws Exception {
		xmpp = CommunityTestBase.bindXmpp(app, user);
		RalvotoXMPPService service = xmpp.get();
		java.lang.reflect.Field token = MmsApp.class.getDeclaredField("tokenThread");
		token.setAccessible(true);
		((Thread) token.get(MmsApp.getInstance())).join(30000);
		Thread.sleep(600);
		assertTrue("logged in to prosody", service.isXmppAuthenticated());
		return service;
	}

	private void network(boolean up, int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, up ? NetworkInfo.State.CONNECTED
				: NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean loggedInWithin(RalvotoXMPPService service, boolean loggedIn, int seconds)
			throws InterruptedException {
		for (int i = 0; i < seconds * 20 && service.isXmppAuthenticated() != loggedIn; i++) {
			Thread.sleep(50);
		}
		return service.isXmppAuthenticated() == loggedIn;
	}

	@Test
	public void logsInAgainAfterNetworkChanges() throws Exception {
		RalvotoXMPPService service = login("tester3");
		String stream = service.xmppConnection.getConnectionID();

		// a switch to another network drops the old socket; the service logs in on a new one
		network(true, ConnectivityManager.TYPE_MOBILE);
		assertTrue("logged in again after the network switch", loggedInWithin(service, true, 60));
		assertFalse(stream.equals(service.xmppConnection.getConnectionID()));

		// the server closes the session (here for a broken stanza) while the network goes away
		service.xmppConnection.sendPacket(new Packet() {
			@Override
			public CharSequence toXML() {
				return "<message></body>";
			}
		});
		network(false, ConnectivityManager.TYPE_MOBILE);
		assertTrue("session closed by the server", loggedInWithin(service, false, 10));
		network(true, ConnectivityManager.TYPE_WIFI);
		assertTrue("logged in again when the network is back", loggedInWithin(service, true, 60));
	}

	/**
	 * An e-mail ID (escaped on the server as hana.rusk\40mail.example) logs in again
	 * without a tap when the XMPP server stops and comes back after a retry, within the retry times, and
	 * the login state it hands on (to the Me row and the thread's Send key) ends logged in.
	 */
	@Test
	public void emailIdLogsInAgainWhenTheServerIsBack() throws Exception {
		restartComesBack(login("hana.rusk@mail.example"));
	}

	/**
	 * Stops the server past the first retries (10 s after the drop) and starts it again: the service
	 * logs in again without a tap within the retry times, and ends in LOGIN_OK.
	 */
	private static void restartComesBack(RalvotoXMPPService service) throws Exception {
		try {
			server("stop");
			assertTrue("logged out when the server stops", loggedInWithin(service, false, 30));
			Thread.sleep(15000);
		} finally {
			server();
		}
		assertTrue("logged in again when the server is back", loggedInWithin(service, true, 60));
		// the state is set once the login's own work after the server's yes is done
		for (int i = 0; i < 600 && service.connectionState != ConnectionState.LOGIN_OK; i++) {
			Thread.sleep(50);
		}
		assertEquals(ConnectionState.LOGIN_OK, service.connectionState);
	}

	/**
	 * An e-mail ID logged in by the number screen, with the resource it builds
	 * (the ID joined with the number), logs in again without a tap after each of two server restarts.
	 */
	@Test
	public void emailIdWithNumberLogsInAgainWhenTheServerIsBack() throws Exception {
		RalvotoXMPPService service = login("hana.rusk@mail.example");
		// as MyNumberActivity.loginWithCredentials logs in, with the number the screen took
		assertEquals(ConnectionState.LOGIN_OK.ordinal(), MmsApp.getXmppScript().login("hana.rusk@mail.example",
				"hana.rusk@mail.examplepw", XmppUtils.concatIfNotNull("hana.rusk@mail.example", "+15550813301"), false));
		for (int restart = 0; restart < 2; restart++) {
			restartComesBack(service);
			assertTrue(service.xmppConnection.getUser().endsWith("/hana.rusk@mail.example+15550813301"));
		}
	}

	/** A login of the same user whose password differs only in letter case is refused, not taken for the open session. */
	@Test
	public void passwordInOtherCaseIsRefused() throws Exception {
		RalvotoXMPPService service = login("tester1");
		assertFalse(ConnectionState.LOGIN_OK == service.login("tester1", "TESTER1PW", null));
	}

	/** Stops or starts the prosody stand-in as the build does (stubs/prosody/start.sh). */
	private static void server(String... stop) throws Exception {
		java.util.List<String> command = new java.util.ArrayList<String>(java.util.Arrays.asList("bash", "stubs/prosody/start.sh"));
		command.addAll(java.util.Arrays.asList(stop));
		assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
	}

	/**
	 * After a reconnect, on a network switch or after the server dropped the stream,
	 * a file offered by tester2 gives one row, which ends as received with its bytes.
	 */
	@Test
	public void fileOfferedAfterReconnectIsReceivedOnce() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
		RalvotoXMPPService service = login("tester1");
		XMPPTCPConnection peer = CommunityTestBase.peer("tester2", "test");
		for (int drop = 0; drop < 2; drop++) {
			String stream = service.xmppConnection.getConnectionID();
			if (drop == 0) {
				network(true, ConnectivityManager.TYPE_MOBILE);
			} else {
				// a broken stanza makes the server close the stream with an error
				service.xmppConnection.sendPacket(new Packet() {
					@Override
					public CharSequence toXML() {
						return "<message></body>";
					}
				});
			}
			for (int i = 0; i < 600 && (stream.equals(service.xmppConnection.getConnectionID()) || !service.isXmppAuthenticated()); i++) {
				Thread.sleep(50);
			}
			File sent = File.createTempFile("offer", ".txt");
			FileOutputStream out = new FileOutputStream(sent);
			out.write("file from tester2".getBytes("UTF-8"));
			out.close();
			new FileTransferManager(peer).createOutgoingFileTransfer(service.xmppConnection.getUser()).sendFile(sent, sent.getName());
			Cursor rows = null;
			for (int i = 0; i < 100 && (rows == null || !rows.moveToFirst() || rows.getInt(1) != 3); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				rows = app.getContentResolver().query(ExpandedMessageUris.CONTENT_URI, new String[] { "fp", "file_status" },
						"file_name LIKE ?", new String[] { sent.getName().replace(".txt", "%") }, null);
			}
			assertEquals(1, rows.getCount());
			assertTrue(rows.moveToFirst());
			assertEquals("received after reconnect " + drop, 3, rows.getInt(1));
			assertEquals("file from tester2", new String(Files.readAllBytes(new File(rows.getString(0)).toPath()), "UTF-8"));
		}
		peer.disconnect();
	}

	/** The bare JIDs on the account's roster, as the server keeps it. */
	private static java.util.List<String> roster(RalvotoXMPPService service) throws Exception {
		RosterPacket get = new RosterPacket();
		RosterPacket reply = (RosterPacket) service.xmppConnection.createPacketCollectorAndSend(get).nextResultOrThrow();
		java.util.List<String> users = new java.util.ArrayList<String>();
		for (RosterPacket.Item item : reply.getRosterItems()) {
			users.add(item.getUser());
		}
		return users;
	}

	/**
	 * The contact scan (ScanningContactsService, "add Roster") and a contact's deletion
	 * (CancelRosterThread, "cancelAddRoster") reach the roster through the service's binder.
	 */
	@Test
	public void contactRosterEntryIsAddedAndCancelled() throws Exception {
		RalvotoXMPPService service = login("tester4");
		IXMPPScript script = MmsApp.getXmppScript();
		String jid = "friend" + System.nanoTime() + "@xmpp.messenger.example";
		assertTrue(script.isBlocked(jid));
		assertTrue(roster(service).contains(jid));
		assertTrue(script.removeRosterEntry(jid));
		assertFalse(roster(service).contains(jid));
	}
}
