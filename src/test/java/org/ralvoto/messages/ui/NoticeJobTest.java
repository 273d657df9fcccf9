package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 30: a friend-request notice arrives, shows as a notice item, and "allow" answers it. */
@RunWith(AppTestRunner.class)
public class NoticeJobTest {

	/** The notice row of the conversation's message list, as the list makes it. */
	private static MessageNoticeListItem findNotice(View v) {
		if (v instanceof MessageListView) {
			ListView list = (ListView) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (row instanceof MessageNoticeListItem) {
					return (MessageNoticeListItem) row;
				}
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				MessageNoticeListItem found = findNotice(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void friendRequestNoticeIsAllowed() throws Exception {
		StandInServer.start();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		MessageStatusWriter.putString(app, "ralvoto_email_key", "tester1");
		MessageStatusWriter.putString(app, "ralvoto_pass_key", "tester1pw");
		// The XMPP service registers the app's receiver of incoming messages.
		Robolectric.buildService(RalvotoXMPPService.class).create();
		String actions = "https://auth.example/index.php/tools/em/friendship_action.php?id=7&action=";
		String notice = "{\"type\":\"friend-request\",\"display\":true,\"acc_name\":\"null\",\"occupant_id\":\"null\","
				+ "\"ralvoto_id\":\"tester2\",\"post_script\":\"please add me\",\"response_actions\":["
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
		for (int i = 0; i < 60 && item == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			item = findNotice(compose.getWindow().getDecorView());
		}
		assertNotNull("notice item shown", item);
		View allow = item.findViewById(R.id.msg_notice_btm_allow_btn);
		assertEquals(View.VISIBLE, allow.getVisibility());
		allow.performClick();
		TextView result = (TextView) item.bottomTextButton;
		String allowed = app.getString(R.string.em_acc_notice_action_result_allowed);
		for (int i = 0; i < 100 && !allowed.equals(String.valueOf(result.getText())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(allowed, String.valueOf(result.getText()));
		c = app.getContentResolver().query(EmessageContract.CONTENT_URI, new String[] { "emessage_status" },
				"_id = ?", new String[] { String.valueOf(id) }, null);
		assertTrue(c.moveToFirst());
		assertEquals(8, c.getInt(0));
		c.close();
	}
}
