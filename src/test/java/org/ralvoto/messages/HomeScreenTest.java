package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.activity.CloudSettingActivity;
import org.ralvoto.messages.activity.ContactsActivity;
import org.ralvoto.messages.activity.FavoritesActivity;
import org.ralvoto.messages.activity.MePageSettingActivity;
import org.ralvoto.messages.util.LicenceJobsTest;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.widget.AnnouncementDialog;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home screen starts with its five tabs, each label under its icon, and each tab opens its screen. */
@RunWith(AppTestRunner.class)
public class HomeScreenTest {

	@Test
	public void homeShowsFiveTabsEachOpeningItsScreen() {
		PhoneStores.register();
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		Class<?>[] screens = { FavoritesActivity.class, RalvotoMessage.class, ContactsActivity.class,
				CloudSettingActivity.class, MePageSettingActivity.class };
		assertEquals(screens.length, home.getTabHost().getTabWidget().getTabCount());
		for (int i = 0; i < screens.length; i++) {
			home.getTabHost().setCurrentTab(i);
			Activity shown = home.getCurrentActivity();
			assertEquals(screens[i], shown.getClass());
			// Each tab's label lies right under its icon, level with the first tab's.
			assertEquals(((View) home.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_icon).getParent()).getBottom(),
					home.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_label).getTop());
		}
		// The unread count, the communities' new-message mark and the Me tab's tip show
		// as badges on their icons, and the five labels stay level.
		home.sendBroadcast(new Intent("org.ralvoto.messages7.COUNTS_ACTION").putExtra("message_count", 3)
				.setPackage(home.getPackageName()));
		home.sendBroadcast(new Intent(CloudSettingActivity.COUNT_RALVOTO_USER_MESSAGE_NEW).setPackage(home.getPackageName()));
		MessageUtils.sendRalvotoIdTipsBroadcast(home, 1);
		shadowOf(Looper.getMainLooper()).idle();
		int[] tabs = { 1, 3, 4 };
		int[] marks = { R.id.message_count_text, R.id.message_toast, R.id.tab_icon_tips };
		for (int i = 0; i < tabs.length; i++) {
			View tab = home.getTabWidget().getChildTabViewAt(tabs[i]);
			Rect mark = new Rect();
			Rect icon = new Rect();
			assertTrue(tab.findViewById(marks[i]).getGlobalVisibleRect(mark));
			assertTrue(tab.findViewById(R.id.tab_icon).getGlobalVisibleRect(icon));
			assertTrue(mark.width() > 0 && Rect.intersects(mark, icon));
		}
		assertEquals("3", ((TextView) home.getTabWidget().getChildTabViewAt(1).findViewById(R.id.message_count_text)).getText().toString());
		for (int i = 0; i < screens.length; i++) {
			assertEquals(home.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_label).getTop(),
					home.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_label).getTop());
		}
	}

	/** The start tip: a panel smaller than the screen, its button reads OK and a finger tap on it closes the tip. */
	@Test
	public void startTipClosesOnATapOfItsButton() {
		PhoneStores.register();
		// A new app process: no stored values of an earlier test.
		org.ralvoto.messages.transaction.ReceiveSmsTest.freshProcess();
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		Dialog tip = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			tip = shown instanceof AnnouncementDialog ? shown : tip;
		}
		assertTrue(tip != null && tip.isShowing());
		assertEquals(home.getString(R.string.em_uihelper_tip), ((TextView) tip.findViewById(R.id.anno_content)).getText().toString());
		TextView ok = (TextView) tip.findViewById(R.id.anno_ok);
		assertEquals(home.getString(R.string.ok_button), ok.getText().toString());
		Rect shown = new Rect();
		assertTrue(ok.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() >= 40);
		assertTrue(tip.getWindow().getDecorView().getHeight() < home.getWindow().getDecorView().getHeight() / 2);
		ConversationListTest.tap(ok);
		assertFalse(tip.isShowing());
	}

	/** The launcher's status-bar views show on the screen in front. */
	@Test
	public void launcherStatusBarViewsShowOnTheScreenInFront() throws Exception {
		PhoneStores.register();
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		home.getTabHost().setCurrentTab(4);
		RemoteViews views = new RemoteViews(home.getPackageName(), R.layout.guide_list_header);
		views.setTextViewText(R.id.guide_header_text, "12:30");
		Intent fromLauncher = new Intent("mobi.ralvoto.launcher.plugin.notifications.SEND_REMOTE_STATUSBAR_VIEWS")
				.putExtra("remote_statusbar_views", views);
		home.sendBroadcast(fromLauncher);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(LicenceJobsTest.viewWithText(home.getCurrentActivity().getWindow().getDecorView(), "12:30"));
		// Android also creates each receiver that the manifest names for the broadcast.
		for (ResolveInfo receiver : home.getPackageManager().queryBroadcastReceivers(fromLauncher, 0)) {
			new AppComponentFactory().instantiateReceiver(home.getClassLoader(), receiver.activityInfo.name, fromLauncher);
		}
	}
}
