package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mobi.ralvoto.guide.Detail_Activity;
import mobi.ralvoto.guide.GuideIds;
import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.guide.net.GuideConstants;
import mobi.ralvoto.guide.net.LoadingDialog;
import mobi.ralvoto.guide.service.apkDownLoaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The guide lists the maker's apps from the web stand-in; the "more apps" page
 * lists the app hub rows of content://org.ralvoto.apphelper/apphub and links to the full hub.
 */
@RunWith(AppTestRunner.class)
public class GuideHubJobsTest {

	static String texts(ListView list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(SettingsJobsTest.textsOf(adapter.getView(i, null, list)));
		}
		return sb.toString();
	}

	/** The list's row on screen that starts with the title. */
	static View rowOf(ListView list, String title) {
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (SettingsJobsTest.textsOf(list.getChildAt(i)).startsWith(title)) {
				row = list.getChildAt(i);
			}
		}
		return row;
	}

	@Test
	public void guideListsTheMakersApps() throws Exception {
		StandInServer.start();
		AboutJobsTest.store("apps/org.example.notespad.properties", "strTitle=Notes Pad\nstrDesc=Quick notes\n"
				+ "strLatestVerName=1.2\nurlImage=http://files.example/notespad.png\n");
		AboutJobsTest.store("notespad.png", "picture");
		try {
			// About -> user guide; this app's entry is the stand-in's own one.
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
			SettingsJobsTest.clickRow(about, "user_guide");
			Guide_Activity guide = Robolectric.buildActivity(Guide_Activity.class, SettingsJobsTest.nextStarted()).setup().get();
			// The loading panel shows its word and a finger-size Cancel.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading instanceof LoadingDialog);
			TextView cancel = (TextView) loading.findViewById(GuideIds.dialogButtonId);
			assertEquals(guide.getString(R.string.em_cancel), cancel.getText().toString());
			assertTrue(cancel.getHeight() >= 40 && loading.findViewById(GuideIds.loadingLayout).getBackground() != null);
			ListView list = (ListView) guide.findViewById(GuideIds.listId);
			String shown = "";
			for (int i = 0; i < 250 && !shown.contains("Notes Pad"); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				shown = texts(list);
			}
			String installed = guide.getString(R.string.guide_action_installed);
			String install = guide.getString(R.string.guide_action_install);
			assertTrue(shown, shown.matches("(?s).*Messages\n[^%]*%\n" + installed + "\n.*Notes Pad\n[^%]*%\n" + install + "\n.*"));
			// Skip, the progress and Start read their words; a finger tap on Install starts the download,
			// one on the row opens its details.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			for (int id : new int[] { GuideIds.skipId, GuideIds.subtitleId, GuideIds.percentId, GuideIds.startButtonId }) {
				TextView word = (TextView) guide.findViewById(id);
				assertTrue(word.getText().length() > 0 && word.getWidth() > 0 && word.getHeight() > 0);
			}
			list.setSelection(list.getAdapter().getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			View row = rowOf(list, "Notes Pad");
			TextView action = (TextView) row.findViewById(GuideIds.B);
			assertTrue(action.getWidth() >= 40 && action.getHeight() >= 40);
			MePageJobsTest.oneRow(row, row.findViewById(GuideIds.m), (View) row.findViewById(GuideIds.D).getParent(), action);
			org.ralvoto.messages.ConversationListTest.tap(action);
			Intent download = shadowOf(guide.getApplication()).getNextStartedService();
			while (download != null && (download.getComponent() == null
					|| !apkDownLoaderService.class.getName().equals(download.getComponent().getClassName()))) {
				download = shadowOf(guide.getApplication()).getNextStartedService();
			}
			assertEquals("org.example.notespad", download.getStringExtra(GuideConstants.KEY_APK_PACKAGE));
			// the list is drawn again once the download starts
			org.ralvoto.messages.ConversationListTest.tap(rowOf(list, "Notes Pad").findViewById(GuideIds.D));
			Intent open = SettingsJobsTest.nextStarted();
			assertEquals(Detail_Activity.class.getName(), open.getComponent().getClassName());
			// The detail screen opens and shows the app's picture once it is loaded.
			Detail_Activity detail = Robolectric.buildActivity(Detail_Activity.class, open).setup().get();
			ImageView picture = (ImageView) detail.findViewById(GuideIds.iconId);
			for (int i = 0; i < 250 && picture.getDrawable() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertNotNull(picture.getDrawable());
			assertEquals(View.VISIBLE, picture.getVisibility());
		} finally {
			AboutJobsTest.store("apps/org.example.notespad.properties", null);
			AboutJobsTest.store("notespad.png", null);
		}
	}

	@Test
	public void morePageListsHubRowsAndLinksToTheHub() {
		MorePage page = Robolectric.buildActivity(MorePage.class).setup().get();
		assertEquals(1, page.listView.getAdapter().getCount());

		// The hub host adds an app through the provider; the open page follows.
		ContentValues app = new ContentValues();
		app.put("pack_name", "org.example.notespad");
		app.put("name", "Notes Pad");
		app.put("short_desc", "Quick notes");
		app.put("apk_url", "http://files.example/apks/notespad-latest.apk");
		app.put("status", 0);
		Uri row = page.getContentResolver().insert(Uri.parse("content://org.ralvoto.apphelper/apphub"), app);
		assertTrue(row != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, page.listView.getAdapter().getCount());
		assertTrue(texts(page.listView).contains("Notes Pad"));

		// The app's row reads as one row: its icon, name and a finger-size Download; the hub's row
		// ends in its arrow. A finger tap on that row opens the hub.
		View screen = page.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		View notes = page.listView.getChildAt(0), more = page.listView.getChildAt(1);
		View download = notes.findViewById(R.id.download_button);
		assertEquals(page.getString(R.string.ed_download), ((TextView) download).getText().toString());
		assertTrue(download.getHeight() >= 40);
		MePageJobsTest.oneRow(notes, notes.findViewById(R.id.app_icon), (View) notes.findViewById(R.id.app_title).getParent(), download);
		MePageJobsTest.oneRow(more, more.findViewById(R.id.app_icon), more.findViewById(R.id.app_title), more.findViewById(R.id.arrow_left));
		org.ralvoto.messages.ConversationListTest.tap(more);
		Intent hub = SettingsJobsTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, hub.getAction());
		assertTrue(hub.getDataString().contains("/apphub.php?clientID="));
		assertTrue(hub.getDataString().endsWith("&channelID=google"));
		assertTrue(texts(page.listView).contains(page.getString(R.string.apphelp_hub_app_more)));
	}

	/** A closed "more apps" page stops watching the hub's rows. */
	@Test
	public void closedMorePageStopsWatchingTheHub() {
		Uri hub = Uri.parse("content://org.ralvoto.apphelper/apphub");
		android.content.ContentResolver resolver = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver();
		int before = shadowOf(resolver).getContentObservers(hub).size();
		Robolectric.buildActivity(MorePage.class).setup().destroy();
		assertEquals(before, shadowOf(resolver).getContentObservers(hub).size());
	}

	/** A catalogue version with a word in it, e.g. "7.1 beta", still lists as an update. */
	@Test
	public void versionWithAWordReadsAsAnUpdate() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		mobi.ralvoto.guide.apps.AppInfo info = new mobi.ralvoto.guide.apps.AppInfo();
		info.setPackageName(app.getPackageName());
		info.setRequiredVersion("7.1 beta");
		assertEquals(GuideConstants.TYPE_THREE, info.resolveStatus(app.getPackageManager(), app));
	}
}
