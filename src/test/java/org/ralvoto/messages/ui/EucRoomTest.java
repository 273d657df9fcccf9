package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.account.MessageStore;
import org.ralvoto.messages.activity.CommunityTestBase;
import org.ralvoto.messages.euc.EucSenderService;
import org.ralvoto.messages.provider.ChatRecordUris;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;

/**
 * The fixed group room of the app's users. Nothing in the app starts its screen; started
 * by intent with the room joined, what is typed goes to the room through EucSenderService and
 * the XMPP service, and what a member says there is stored for the screen.
 */
@RunWith(AppTestRunner.class)
public class EucRoomTest extends CommunityTestBase {

	private XMPPTCPConnection peer;

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
	}

	/** Whether a message with this text is stored in the room. */
	private boolean stored(long roomId, String text) {
		Cursor c = app.getContentResolver().query(ChatRecordUris.CONTENT_URI, new String[] { "_id" },
				"room_id = ? AND content = ?", new String[] { String.valueOf(roomId), text }, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	@Test
	public void messageGoesToTheRoomAndAnswerIsStored() throws Exception {
		StandInServer.start();
		loginXmpp("tester1");
		peer = peer("tester2", "test");
		MultiUserChat room = new MultiUserChat(peer, EucMessageActivity.MUCJID);
		room.join("b1_Bob");

		ChatMessage stored = new ChatMessage();
		stored.setBody(EucMessageActivity.MUCJID);
		stored.setJid("Users");
		long roomId = android.content.ContentUris.parseId(MessageStore.getInstance(app).insertChatRoom(stored));
		MmsApp.getXmppScript().joinRoom(EucMessageActivity.MUCJID, "c1_Carol", null);
		for (int i = 0; i < 200 && !MmsApp.getXmppScript().isRoomJoined(EucMessageActivity.MUCJID); i++) {
			Thread.sleep(50);
		}
		Intent open = new Intent(app, EucMessageActivity.class).putExtra("xmpp_mucroom", EucMessageActivity.MUCJID)
				.putExtra("xmpp_muc_nickname", "c1_Carol");
		org.robolectric.android.controller.ActivityController<EucMessageActivity> screen = Robolectric.buildActivity(EucMessageActivity.class, open).setup();
		EucMessageActivity a = screen.get();
		assertFalse("screen stays open with the room joined", a.isFinishing());
		assertTrue("title row, list and input bar on screen", a.findViewById(org.ralvoto.messages7.R.id.exitBtn).isShown()
				&& a.findViewById(org.ralvoto.messages7.R.id.history).getHeight() > 0 && a.messageEditText.isShown());
		// the title row's buttons say what they do, the input bar's buttons show, the emoji panel rests hidden until its button
		assertEquals(app.getString(R.string.em_gc_action_exit), ((android.widget.Button) a.findViewById(R.id.backBtn)).getText().toString());
		assertEquals(app.getString(R.string.em_close), ((android.widget.Button) a.findViewById(R.id.exitBtn)).getText().toString());
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.message_camera_image)).getDrawable());
		assertFalse(a.findViewById(R.id.emoji_keyboard_ll).isShown());
		a.findViewById(R.id.message_smiley_image).performClick();
		idle();
		assertTrue(a.findViewById(R.id.emoji_keyboard_ll).isShown());
		a.findViewById(R.id.message_smiley_image).performClick();

		a.messageEditText.setText("hello users");
		a.sendButton.performClick();
		Intent send = shadowOf(app).getNextStartedService();
		while (send != null && (send.getComponent() == null
				|| !EucSenderService.class.getName().equals(send.getComponent().getClassName()))) {
			send = shadowOf(app).getNextStartedService();
		}
		assertNotNull("sent through EucSenderService", send);
		Robolectric.buildService(EucSenderService.class, send).create().startCommand(0, 1);
		String heard = null;
		for (Message m = room.nextMessage(10000); m != null && heard == null; m = room.nextMessage(10000)) {
			if ("hello users".equals(m.getBody())) {
				heard = m.getBody();
			}
		}
		assertEquals("hello users", heard);
		assertTrue(stored(roomId, "hello users"));

		room.sendMessage("hi Carol");
		for (int i = 0; i < 200 && !stored(roomId, "hi Carol"); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("answer stored for the screen", stored(roomId, "hi Carol"));
		// back on the screen, it lists the member's message with its text on screen
		screen.pause().stop().restart().start().resume();
		java.util.ArrayList<android.view.View> said = new java.util.ArrayList<android.view.View>();
		for (int i = 0; i < 100 && said.isEmpty(); i++) {
			Thread.sleep(50);
			idle();
			a.findViewById(org.ralvoto.messages7.R.id.history).findViewsWithText(said, "hi Carol", android.view.View.FIND_VIEWS_WITH_TEXT);
		}
		assertTrue("member's message on screen", !said.isEmpty() && said.get(0).getGlobalVisibleRect(new android.graphics.Rect()));
		// drawn as received: dark text under the member's name, not white as the user's own
		assertEquals(android.graphics.Color.BLACK, ((android.widget.TextView) said.get(0)).getCurrentTextColor());
		android.widget.TextView sender = (android.widget.TextView) ((android.view.View) said.get(0).getParent().getParent())
				.findViewById(org.ralvoto.messages7.R.id.tv_nickname);
		assertTrue("sender shown", sender.isShown() && "b1_Bob".equals(sender.getText().toString()));
		// the member's avatar stands beside the name and the message, not on a line of its own
		android.view.View avatar = ((android.view.View) said.get(0).getParent().getParent().getParent()).findViewById(R.id.iv_euc_avtar);
		assertTrue(avatar.getWidth() > 0 && avatar.getRight() <= sender.getLeft() + ((android.view.View) sender.getParent()).getLeft()
				&& avatar.getTop() < ((android.view.View) sender.getParent()).getBottom());
		// the room's echo of the user's own message is not stored a second time
		Cursor c = app.getContentResolver().query(ChatRecordUris.CONTENT_URI, new String[] { "_id" },
				"room_id = ? AND content = ?", new String[] { String.valueOf(roomId), "hello users" }, null);
		assertEquals(1, c.getCount());
		c.close();
	}
}
