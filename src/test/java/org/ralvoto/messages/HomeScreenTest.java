package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppComponentFactory;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.activity.CloudSettingActivity;
import org.ralvoto.messages.activity.ContactsActivity;
import org.ralvoto.messages.activity.FavoritesActivity;
import org.ralvoto.messages.activity.MePageSettingActivity;
import org.ralvoto.messages.util.LicenceJobsTest;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;

/** Job 1: the home screen starts with its five tabs, each label under its icon, and each tab opens its screen. */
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
			assertEquals(home.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tab_icon).getBottom(),
					home.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_label).getTop());
		}
	}

	/** Job 85: the launcher's status-bar views show on the screen in front. */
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
