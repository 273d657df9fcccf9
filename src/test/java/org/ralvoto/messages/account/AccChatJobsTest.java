package org.ralvoto.messages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.provider.ChatRecordUris;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The community chat room sends what is typed on its public chat page through
 * AccSenderService, which stores it in the room's record before handing it to XMPP. A
 * member's profile leads to the gift shop for that member.
 */
@RunWith(AppTestRunner.class)
public class AccChatJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void typedTextIsSentInTheBackgroundAndStored() throws Exception {
		String jid = "en-other-n-999-00-chat@chatroom.xmpp.example";
		ChatMessage room = new ChatMessage();
		room.setBody(jid);
		room.setJid("Chat");
		long roomId = ContentUris.parseId(MessageStore.getInstance(app).insertChatRoom(room));
		Intent open = new Intent(app, AccActivity.class).putExtra("xmpp_mucroom", jid)
				.putExtra("xmpp_muc_nickname", "a0_Alice").putExtra("room_id", roomId).putExtra("contact_id", 7L);
		AccActivity a = Robolectric.buildActivity(AccActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();

		EditText input = a.messageEditor.getMsgContentEditText();
		input.setText("hello room");
		a.messageEditor.getButtonSend().performClick();
		assertEquals("", input.getText().toString());
		Intent send = shadowOf(app).getNextStartedService();
		while (send != null && (send.getComponent() == null
				|| !AccSenderService.class.getName().equals(send.getComponent().getClassName()))) {
			send = shadowOf(app).getNextStartedService();
		}
		assertNotNull("background send started", send);
		assertEquals("hello room", send.getStringExtra("content"));
		assertEquals(jid, send.getStringExtra("euc_id"));

		Robolectric.buildService(AccSenderService.class, send).create().startCommand(0, 1);
		String stored = null;
		for (int i = 0; i < 100 && stored == null; i++) {
			Thread.sleep(50);
			Cursor c = app.getContentResolver().query(ChatRecordUris.CONTENT_URI, new String[] { "content", "contact_id" },
					"room_id = ?", new String[] { String.valueOf(roomId) }, null);
			if (c.moveToFirst()) {
				stored = c.getString(0);
				assertEquals(7L, c.getLong(1));
			}
			c.close();
		}
		assertEquals("hello room", stored);
	}

	@Test
	public void memberProfileOpensTheGiftShopForThatMember() {
		AccPersonalActivity broken = Robolectric.buildActivity(AccPersonalActivity.class,
				new Intent(app, AccPersonalActivity.class).putExtra("mucJid", "en-other-n-999-00-x@chatroom.xmpp.example"))
				.setup().get();
		assertEquals("The parameter error return", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(true, broken.isFinishing());

		Intent open = new Intent(app, AccPersonalActivity.class).putExtra("mucJid", "en-other-n-999-00-x@chatroom.xmpp.example")
				.putExtra("nick_id", "0123456789abcdef0123456789abcdef");
		AccPersonalActivity a = Robolectric.buildActivity(AccPersonalActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.button_send_gift).performClick();
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(org.ralvoto.messages.activity.RalvotoShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("0123456789abcdef0123456789abcdef", shop.getStringExtra("other_occupant_id"));
	}
}
