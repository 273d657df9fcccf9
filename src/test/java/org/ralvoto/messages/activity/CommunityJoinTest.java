package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;


import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 36-37: tapping a community not yet joined asks for a nickname; with one set, the app joins
 * the room on the XMPP server and opens the chat room.
 */
@RunWith(AppTestRunner.class)
public class CommunityJoinTest extends CommunityTestBase {

	private XMPPTCPConnection peer;

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
	}

	@Test
	public void joinCommunityAfterSettingANickname() throws Exception {
		StandInServer.start();
		loginXmpp("tester4");
		MessageUtils2.setLanguage(app, "en");
		String jid = "en-other-n-999-00-join" + System.nanoTime() + "@chatroom.xmpp.example";
		// the community exists on the server: its creator is in it
		peer = peer("tester2", "test");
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
