package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

/**
 * A message ticked in edit mode is deleted through the edit bar's delete menu. Uses the steps of
 * ComposeForwardTest and ReceiveSmsTest's helpers.
 */
@RunWith(AppTestRunner.class)
public class ComposeDeleteTest {

	@Test
	public void tickedMessageIsDeletedFromTheEditBar() throws Exception {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("address", "+15550003333");
		values.put("body", "Are you coming?");
		Uri uri = app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		Cursor c = app.getContentResolver().query(uri, new String[] { "thread_id" }, null, null, null);
		c.moveToFirst();
		long threadId = c.getLong(0);
		c.close();
		SmsMmsManager.getInstance(app).syncMessages();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		ComposeForwardTest.tickFirstMessage(compose);
		ComposeForwardTest.touch(compose.findViewById(R.id.edit_delete_layout));
		// Every message is ticked: the menu's one action deletes them (then the gap and cancel).
		ListView menu = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getAdapter().getItemId(0));
		for (int i = 0; i < 50 && count(app, uri) > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, count(app, uri));
	}

	private static int count(Application app, Uri uri) {
		Cursor c = app.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
