package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.activity.CloudSettingActivity;
import org.ralvoto.messages.activity.ContactsActivity;
import org.ralvoto.messages.activity.FavoritesActivity;
import org.ralvoto.messages.activity.MePageSettingActivity;
import org.robolectric.Robolectric;

/** Job 1: the home screen starts with its five tabs, and each tab opens its screen. */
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
		}
	}
}
