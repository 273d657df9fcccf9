package org.ralvoto.messages.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.adapter.ConversationListItem;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A WAP push carrying an MMS notification lands in the phone's MMS inbox, sender kept as its number. */
@RunWith(AppTestRunner.class)
public class MmsPushTest {

	private static void text(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes();
		out.write(b, 0, b.length);
		out.write(0);
	}

	/** An m-notification-ind (MMS 1.2) from +15550006666, 1024 bytes, at http://mmsc.example/m1. */
	static byte[] notificationInd() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x8C);
		out.write(0x82); // m-notification-ind
		out.write(0x98);
		text(out, "T42"); // transaction id
		out.write(0x8D);
		out.write(0x92); // version 1.2
		String from = "+15550006666/TYPE=PLMN";
		out.write(0x89);
		out.write(from.length() + 2);
		out.write(0x80); // address present
		text(out, from);
		out.write(0x8A);
		out.write(0x80); // class personal
		out.write(0x8E);
		out.write(0x02);
		out.write(0x04);
		out.write(0x00); // size 1024
		out.write(0x88);
		out.write(0x03);
		out.write(0x81);
		out.write(0x01);
		out.write(0x78); // expiry: 120 s from now
		out.write(0x83);
		text(out, "http://mmsc.example/m1"); // content location
		return out.toByteArray();
	}

	@Test
	public void pushedNotificationIsStored() throws Exception {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("android.provider.Telephony.WAP_PUSH_DELIVER");
		push.setType("application/vnd.wap.mms-message");
		push.putExtra("data", notificationInd());
		// The host delivers WAP_PUSH_DELIVER to the default SMS app's receiver by name.
		push.setComponent(new ComponentName(app, PushReceiver.class));
		app.sendBroadcast(push);

		Uri inbox = Uri.parse("content://mms/inbox");
		Cursor c = null;
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			c = app.getContentResolver().query(inbox, null, null, null, null);
			if (c.getCount() > 0) {
				break;
			}
			c.close();
			Thread.sleep(100);
		}
		assertTrue(c.moveToFirst());
		assertEquals(130, c.getInt(c.getColumnIndex("m_type")));
		assertEquals("http://mmsc.example/m1", c.getString(c.getColumnIndex("ct_l")));
		long id = c.getLong(c.getColumnIndex("_id"));
		c.close();
		Cursor addr = app.getContentResolver().query(Uri.parse("content://mms/" + id + "/addr"), null, null, null, null);
		assertTrue(addr.moveToFirst());
		assertEquals("+15550006666", addr.getString(addr.getColumnIndex("address")));
		addr.close();
		// The new-message notification names the sender by number.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 50 && shadowOf(nm).getNotification(123) == null; i++) {
			Thread.sleep(100);
		}
		assertTrue(shadowOf(nm).getNotification(123).tickerText.toString().startsWith("+15550006666:"));
		// And the Messages tab's row.
		ConversationListItem row = ConversationListTest.rows(Robolectric.buildActivity(RalvotoMessage.class).setup().get()).get(0);
		assertEquals("+15550006666", ((TextView) row.findViewById(R.id.from)).getText().toString());
	}
}
