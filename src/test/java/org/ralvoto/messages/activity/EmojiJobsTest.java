package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import mobi.ralvoto.emoji.EmojiThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 80: emoji pack management lists the app's own pack and the installed theme packs, switches
 * packs and sends the user to the pack store for more.
 */
@RunWith(AppTestRunner.class)
public class EmojiJobsTest {

	@Test
	public void installedPackIsListedChosenAndMoreOpensStore() {
		// A theme pack installed on the device answers the theme action.
		String pack = "org.ralvoto.messages.emoji.classic";
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pack;
		info.activityInfo.name = pack + ".Theme";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pack;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent("org.ralvoto.emoji.THEME"), info);
		EmojiThemeManager.getInstance().setTheme(RuntimeEnvironment.getApplication().getPackageName());

		EmojiManagementActivity activity = Robolectric.buildActivity(EmojiManagementActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.emoji_list);
		assertEquals(2, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(pack, EmojiThemeManager.getInstance().getCurrentThemePackage());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals(activity.getPackageName(), EmojiThemeManager.getInstance().getCurrentThemePackage());

		activity.findViewById(R.id.more_view).performClick();
		Intent store = SettingsJobsTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("https://www.emoji-packs.example/index.php/tools/em_emoji_packs.php?"));
	}
}
