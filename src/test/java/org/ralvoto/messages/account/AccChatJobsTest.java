package org.ralvoto.messages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.acc.model.ChatMessage;
import org.ralvoto.messages.provider.ChatOccupantUris;
import org.ralvoto.messages.provider.ChatPrivateUris;
import org.ralvoto.messages.provider.ChatRecordUris;
import org.ralvoto.messages.provider.ChatThreadUris;
import org.ralvoto.messages.provider.ExpandedMessageUris;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

	/** Files paused mid-transfer in the room's chat and in a private chat are watched while the room is open, and no longer once it is closed. */
	@Test
	public void closedRoomStopsWatchingItsPausedFiles() {
		String jid = "en-other-n-999-00-files@chatroom.xmpp.example";
		ChatMessage room = new ChatMessage();
		room.setBody(jid);
		room.setJid("Files");
		long roomId = ContentUris.parseId(MessageStore.getInstance(app).insertChatRoom(room));
		ContentValues row = new ContentValues();
		row.put("room_id", roomId);
		row.put("occupant_id", "bob-id");
		row.put("occupant_name", "Bob");
		long bob = ContentUris.parseId(app.getContentResolver().insert(ChatOccupantUris.CONTENT_URI, row));
		row = new ContentValues();
		row.put("room_id", roomId);
		row.put("contact_id", bob);
		row.put("display", 0);
		long thread = ContentUris.parseId(app.getContentResolver().insert(ChatThreadUris.CONTENT_URI, row));
		row = new ContentValues();
		row.put("room_id", roomId);
		row.put("content", "report.pdf");
		row.put("content_type", 2);
		row.put("send_date", System.currentTimeMillis());
		pausedFile(ContentUris.parseId(app.getContentResolver().insert(ChatRecordUris.CONTENT_URI, row)), 1);
		row = new ContentValues();
		row.put("thread_id", thread);
		row.put("body", "notes.pdf");
		row.put("content_type", 2);
		row.put("date", System.currentTimeMillis());
		pausedFile(ContentUris.parseId(app.getContentResolver().insert(ChatPrivateUris.CONTENT_URI, row)), 2);
		int before = shadowOf(app.getContentResolver()).getContentObservers(ExpandedMessageUris.CONTENT_URI).size();

		Intent open = new Intent(app, AccActivity.class).putExtra("xmpp_mucroom", jid)
				.putExtra("xmpp_muc_nickname", "a0_Alice").putExtra("room_id", roomId).putExtra("contact_id", 7L);
		ActivityController<AccActivity> a = Robolectric.buildActivity(AccActivity.class, open).setup();
		for (int page = 1; page <= 2; page++) {
			((ViewPager) a.get().findViewById(R.id.pager)).setCurrentItem(page);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(before + 2, shadowOf(app.getContentResolver()).getContentObservers(ExpandedMessageUris.CONTENT_URI).size());
		a.pause().stop().destroy();
		assertEquals(before, shadowOf(app.getContentResolver()).getContentObservers(ExpandedMessageUris.CONTENT_URI).size());
	}

	private void pausedFile(long recordId, int bindType) {
		ContentValues file = new ContentValues();
		file.put("euc_record_id", recordId);
		file.put("bind_type", bindType);
		file.put("file_name", "report.pdf");
		file.put("file_status", 2);
		app.getContentResolver().insert(ExpandedMessageUris.CONTENT_URI, file);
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
