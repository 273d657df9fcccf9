package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mobi.ralvoto.emoji.EmojiThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Emoji pack management lists the app's own pack and the installed theme packs, switches
 * packs and sends the user to the pack store for more.
 */
@RunWith(AppTestRunner.class)
public class EmojiJobsTest {

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		SettingsJobsTest.layOut(activity);
		// Slim pack rows; a tap on one chooses it and its check shows, the other's goes.
		for (int i = 0; i < 2; i++) {
			assertTrue(list.getChildAt(i).getHeight() > 0 && list.getChildAt(i).getHeight() < 60);
		}
		ConversationListTest.tap(list.getChildAt(1));
		assertEquals(pack, EmojiThemeManager.getInstance().getCurrentThemePackage());
		SettingsJobsTest.layOut(activity);
		ImageView check = (ImageView) list.getChildAt(1).findViewById(R.id.checkbox);
		assertTrue(check.isShown() && check.getWidth() > 0 && check.getDrawable() != null);
		assertFalse(list.getChildAt(0).findViewById(R.id.checkbox).isShown());
		ConversationListTest.tap(list.getChildAt(0));
		assertEquals(activity.getPackageName(), EmojiThemeManager.getInstance().getCurrentThemePackage());

		// The head row names the store and its More, which a tap follows.
		TextView store = (TextView) activity.findViewById(R.id.emoji_name);
		TextView more = (TextView) activity.findViewById(R.id.more_view);
		assertEquals(activity.getString(R.string.em_emoji_pack_store), store.getText().toString());
		assertEquals(activity.getString(R.string.em_more), more.getText().toString());
		int storeMiddle = SettingsJobsTest.top(store) + store.getHeight() / 2;
		assertTrue(more.getWidth() >= 40 && more.getHeight() >= 40 && SettingsJobsTest.top(more) < storeMiddle
				&& storeMiddle < SettingsJobsTest.bottom(more));
		ConversationListTest.tap(more);
		Intent browser = SettingsJobsTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("https://www.emoji-packs.example/index.php/tools/em_emoji_packs.php?"));
	}
}
