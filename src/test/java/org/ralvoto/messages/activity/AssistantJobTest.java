package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import java.time.Duration;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.transaction.ems.SendFileService;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.RalvotoXMPPHostInfo;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Logged in (tester1 on the prosody stand-in), the Me page "notes" row sends "hi" to the
 * notes assistant: compose opens on its number and sends by itself, the number is looked up
 * (web stand-in) and the e-message reaches the assistant's account.
 */
@RunWith(AppTestRunner.class)
public class AssistantJobTest {

	private Application app;
	private ServiceController<RalvotoXMPPService> xmpp;
	private XMPPTCPConnection assistant;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		xmpp = CommunityTestBase.emessagesAsTester1(app);
	}

	@After
	public void tearDown() throws Exception {
		if (assistant != null) {
			assistant.disconnect();
		}
		xmpp.destroy();
	}

	@Test
	public void notesRowSendsHiToTheNotesAssistant() throws Exception {
		MePageSettingActivity page = Robolectric.buildActivity(MePageSettingActivity.class).setup().get();
		page.findViewById(R.id.setting_item_notes).performClick();
		Intent send = shadowOf(page).getNextStartedActivity();
		assertEquals("org.ralvoto.intent.action7.SENDTO", send.getAction());
		assertEquals("smsto:" + MessageUtils2.notesNumber, send.getDataString());
		assertEquals("hi", send.getStringExtra("sms_body"));
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, send).setup().get();
		compose.onWindowFocusChanged(true);
		// The XMPP service's "sent" result goes to SendFileService, which files the message as sent.
		boolean sent = false;
		for (int i = 0; i < 200 && !sent; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(SendFileService.class.getName())) {
					Robolectric.buildService(SendFileService.class, next).create().startCommand(0, 1);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
					sent |= next.getIntExtra("xmpp_type", 0) == 20 && next.getBooleanExtra("xmpp_send_status", false);
				}
			}
		}
		assertTrue("sent over XMPP", sent);
		Cursor row = app.getContentResolver().query(EmessageContract.CONTENT_URI,
				new String[] { "body", "emessage_address", "emessage_id" }, "address = ?",
				new String[] { MessageUtils2.notesNumber }, null);
		assertTrue(row.moveToFirst());
		assertEquals("hi", row.getString(0));
		assertEquals("assistant.note", row.getString(1));
		assertFalse(TextUtils.isEmpty(row.getString(2)));
		row.close();

		// The assistant's account holds it.
		RalvotoXMPPHostInfo host = new RalvotoXMPPHostInfo();
		ConnectionConfiguration config = new ConnectionConfiguration(host.getHost(), host.getPort(), host.getServiceName());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		assistant = new XMPPTCPConnection(config);
		assistant.connect();
		PacketCollector inbox = assistant.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		assistant.login("assistant.note", "assistantpw", "test");
		Message got = (Message) inbox.nextResult(5000);
		while (got != null && !"hi".equals(got.getBody())) {
			// notes that other tests' users left for the assistant while it was offline
			got = (Message) inbox.nextResult(5000);
		}
		assertNotNull("the assistant got the e-message", got);
		assertEquals("hi", got.getBody());
		assertTrue(got.getFrom(), got.getFrom().startsWith("tester1@"));
	}
}
