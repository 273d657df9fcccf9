package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

/**
 * The compose screen's popup menus name their entries by numeric string ids (the first one
 * "no header", the next-to-last the gap before cancel); the attach menu must draw from them.
 */
@RunWith(AppTestRunner.class)
public class ComposeMenuTest {

	@Test
	public void attachMenuDrawsItsLabels() {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		long threadId = ReceiveSmsTest.inboxSms(app, "+15550003333", "Are you coming?");
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		compose.recordEditText.getImageCamera().performClick();
		ListView list = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		ListAdapter adapter = list.getAdapter();
		// Six actions, the gap, then cancel; no header, so the first row is an enabled action.
		assertEquals(8, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.text);
			assertEquals("row " + i, i != 6, text.getVisibility() == View.VISIBLE);
			assertTrue("row " + i, i == 6 || text.getText().length() > 0);
			if (i == 0) {
				assertTrue(row.isEnabled());
				assertEquals(app.getString(R.string.take_photo), text.getText().toString());
			}
			if (i == 7) {
				assertEquals(app.getString(R.string.setting_menu_cancel), text.getText().toString());
			}
		}
	}
}
