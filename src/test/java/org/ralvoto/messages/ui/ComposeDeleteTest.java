package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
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
		long threadId = ReceiveSmsTest.inboxSms(app, "+15550003333", "Are you coming?");
		SmsMmsManager.getInstance(app).syncMessages();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		ComposeForwardTest.tickFirstMessage(compose);
		ComposeForwardTest.touch(compose.findViewById(R.id.edit_delete_layout));
		// Every message is ticked: the menu's one action deletes them (then the gap and cancel).
		ListView menu = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, menu.getAdapter().getItemId(0));
		for (int i = 0; i < 50 && count(app, threadId) > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, count(app, threadId));
	}

	private static int count(Application app, long threadId) {
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, "thread_id = ?",
				new String[] { String.valueOf(threadId) }, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
