package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.ralvoto.messages.activity.ContactsJobsTest.screenY;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.contact.AttachmentInfo;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.ui.MyFilesActivity;
import org.ralvoto.messages.util.MediaScanManager;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Local file groups, the file browser, file properties (rename, delete), browsing settings. */
@RunWith(AppTestRunner.class)
public class LocalFilesJobsTest {

	private Application app;
	private File emDir;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		MessageStatusWriter.init();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		emDir = new File(Environment.getExternalStorageDirectory(), "ralvoto/em");
		emDir.mkdirs();
		// A new app process: no scan kept from an earlier test, and the phone's media store.
		MediaScanManager.getInstance().clear();
		mediaStore();
	}

	static File write(File dir, String name, int size) throws IOException {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
		return f;
	}

	/** The phone's media store (MediaStore's provider), which Robolectric lacks: a table a kind (images, audio, video, file). */
	public static class Media extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			for (String kind : new String[] { "images", "audio", "video", "file" }) {
				db.execSQL("CREATE TABLE " + kind + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
						+ " title TEXT, _size INTEGER, date_modified INTEGER)");
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Handed over as the store does, through a cursor whose column names match in any case ("_ID").
			Cursor rows = db.query(uri.getPathSegments().get(1), columns, where, args, null, null, order);
			MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
			while (rows.moveToNext()) {
				Object[] row = new Object[rows.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
				}
				copy.addRow(row);
			}
			rows.close();
			return copy;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return db.update(uri.getPathSegments().get(1), values, where, args);
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return db.delete(uri.getPathSegments().get(1), where, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	static void mediaStore() {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	/** Lists the file in the media store under uri. */
	static void media(Uri uri, File f) {
		ContentValues values = new ContentValues();
		values.put("_data", f.getPath());
		values.put("_display_name", f.getName());
		values.put("title", f.getName().replaceAll("\\..*", ""));
		values.put("_size", f.length());
		values.put("date_modified", f.lastModified() / 1000);
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
	}

	/** A small picture of one colour, listed in the media store. */
	static void picture(File f, int colour) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, f);
	}

	/** Runs main-looper work until the text shows, giving background threads up to 5 s. */
	private static void waitForText(TextView view, String text) throws InterruptedException {
		for (int i = 0; i < 250 && !text.contentEquals(view.getText()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, view.getText().toString());
	}

	private static String[] titles(MyFilesActivity browser) {
		ListView list = (ListView) browser.findViewById(R.id.my_files_listview);
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((AttachmentInfo) list.getAdapter().getItem(i)).getTitle();
		}
		return titles;
	}

	/** The colour at the middle of the view as drawn. */
	static int colour(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** Runs main-looper work until the view is hidden (or shown), giving background threads up to 5 s. */
	static void waitForShown(View view, boolean shown) throws InterruptedException {
		for (int i = 0; i < 250 && view.isShown() != shown; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(shown, view.isShown());
	}

	/** The view's top and bottom on the screen lie between the other view's. */
	static boolean besides(View view, View other) {
		return screenY(view) < screenY(other) + other.getHeight() && screenY(other) < screenY(view) + view.getHeight();
	}

	/** The first view of this type (with this text, when given) under v, or null. */
	static View find(View v, Class<?> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadGroupCountsFilesAndOpensTheBrowser() throws Exception {
		write(emDir, "a.txt", 10);
		write(emDir, "b.pdf", 20);
		MyLocalFilesActivity groups = Robolectric.buildActivity(MyLocalFilesActivity.class).setup().get();
		View download = groups.findViewById(R.id.download_files);
		waitForText((TextView) download.findViewById(R.id.tv_group_num), "(2)");
		// Each group shown has its own icon, all of one size, on its own row.
		int[] rows = { R.id.music_audios, R.id.pictures, R.id.documents, R.id.compressed_install_pkgs,
				R.id.download_files, R.id.external_storage, R.id.temporary_files, R.id.extend_storage, R.id.videos };
		View downloadIcon = download.findViewById(R.id.iv_file_group);
		java.util.Set<Integer> colours = new java.util.HashSet<Integer>();
		int shown = 0;
		for (int id : rows) {
			View icon = groups.findViewById(id).findViewById(R.id.iv_file_group);
			assertTrue(!icon.isShown() || icon.getBackground() != null && icon.getHeight() == downloadIcon.getHeight());
			if (icon.isShown()) {
				shown++;
				colours.add(colour(icon));
			}
		}
		// Each group's icon has a colour of its own.
		assertEquals(shown, colours.size());
		assertTrue(download.performClick());
		Intent open = shadowOf(groups).getNextStartedActivityForResult().intent;
		assertEquals(MyFilesActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Uri.fromFile(emDir), open.getData());
		MyFilesActivity browser = Robolectric.buildActivity(MyFilesActivity.class, open).setup().get();
		assertEquals("[a.txt, b.pdf]", java.util.Arrays.toString(titles(browser)));

		// A file is one slim row, its name over its size; the footer is one row under the list.
		ListView list = (ListView) browser.findViewById(R.id.my_files_listview);
		View first = list.getChildAt(0);
		assertTrue(first.getHeight() < list.getHeight() / 6);
		// A text and a PDF file have icons of other colours.
		assertTrue(colour(first.findViewById(R.id.img)) != colour(list.getChildAt(1).findViewById(R.id.img)));
		assertTrue(screenY(first.findViewById(R.id.size)) > screenY(first.findViewById(R.id.name)));
		ToggleButton all = (ToggleButton) browser.findViewById(R.id.select_all);
		assertTrue(screenY(all) >= screenY(list) + list.getHeight());
		for (int id : new int[] { R.id.tv_path, R.id.tv_read_to_send, R.id.files_reply, R.id.files_delete, R.id.files_browse_setting }) {
			View v = browser.findViewById(id);
			assertTrue(screenY(v) < screenY(all) + all.getHeight() && screenY(all) < screenY(v) + v.getHeight());
		}
		// Each footer control reads its word, laid whole over it; a tap on Settings opens the browsing settings.
		int[][] words = { { R.id.files_reply, R.string.em_send }, { R.id.files_delete, R.string.em_more },
				{ R.id.files_browse_setting, R.string.menu_settings } };
		TextView word = null;
		for (int[] w : words) {
			View control = browser.findViewById(w[0]);
			word = (TextView) ((ViewGroup) control.getParent()).getChildAt(1);
			assertEquals(app.getString(w[1]), word.getText().toString());
			assertTrue(word.isShown() && word.getWidth() == control.getWidth() && word.getHeight() == control.getHeight());
		}
		CommunityTestBase.tap(word);
		assertEquals(FileBrowseringSettingsActivity.class.getName(),
				shadowOf(browser).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// A file ticked, the menu's Properties shows it.
		assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.edit_image).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.findViewById(R.id.files_delete).performClick());
		ListView menu = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		assertTrue(menu.performItemClick(null, 0, menu.getAdapter().getItemId(0)));
		FilePropertyActivity props = Robolectric.buildActivity(FilePropertyActivity.class,
				shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
		View name = props.findViewById(R.id.file_name);
		assertEquals("a.txt", ((TextView) name.findViewById(R.id.tv_value)).getText().toString());
		// Its label and value stand apart.
		assertTrue(name.findViewById(R.id.tv_value).getLeft() > name.findViewById(R.id.tv_name).getRight());
		// The select-all toggle reads what it does in either state.
		assertTrue(all.performClick());
		assertEquals(app.getString(R.string.em_select_all), all.getText().toString());
	}

	@Test
	public void browsingSettingsOrderTheBrowser() throws Exception {
		write(emDir, "small.txt", 1);
		write(emDir, "big.txt", 300);
		write(emDir, "mid.txt", 50);
		FileBrowseringSettingsActivity settings = Robolectric.buildActivity(FileBrowseringSettingsActivity.class)
				.setup().get();
		ListView types = settings.orderTypeContainer.getListView();
		assertTrue(types.performItemClick(null, 2, 2));
		ListView directions = settings.orderDirectionContainer.getListView();
		assertTrue(directions.performItemClick(null, 1, 1));
		Intent open = new Intent(app, MyFilesActivity.class).setData(Uri.fromFile(emDir));
		MyFilesActivity browser = Robolectric.buildActivity(MyFilesActivity.class, open).setup().get();
		assertEquals("[big.txt, mid.txt, small.txt]", java.util.Arrays.toString(titles(browser)));
	}

	/** Sorted by date, a ticked file is still ticked when its folder is opened again. */
	@Test
	public void dateOrderKeepsTicksAcrossFolders() throws Exception {
		write(emDir, "a.txt", 10);
		new File(emDir, "sub").mkdirs();
		FileBrowseringSettingsActivity settings = Robolectric.buildActivity(FileBrowseringSettingsActivity.class)
				.setup().get();
		assertTrue(settings.orderTypeContainer.getListView().performItemClick(null, 3, 3));
		Intent open = new Intent(app, MyFilesActivity.class).setData(Uri.fromFile(emDir));
		MyFilesActivity browser = Robolectric.buildActivity(MyFilesActivity.class, open).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.my_files_listview);
		int file = java.util.Arrays.asList(titles(browser)).indexOf("a.txt");
		assertTrue(list.getAdapter().getView(file, null, list).findViewById(R.id.edit_image).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		int sub = java.util.Arrays.asList(titles(browser)).indexOf("sub");
		browser.onItemClick(list, null, sub, sub);
		assertEquals("[]", java.util.Arrays.toString(titles(browser)));
		assertTrue(browser.findViewById(R.id.buttonLeft).performClick());
		file = java.util.Arrays.asList(titles(browser)).indexOf("a.txt");
		assertTrue(((AttachmentInfo) list.getAdapter().getItem(file)).getSelected());
	}

	@Test
	public void propertiesRenameAndDeleteAFile() throws Exception {
		File f = write(emDir, "report.txt", 42);
		Intent open = new Intent(app, MyFilesActivity.class).setData(Uri.fromFile(emDir));
		MyFilesActivity browser = Robolectric.buildActivity(MyFilesActivity.class, open).setup().get();
		// A row swiped to the left shows its property button.
		ListView list = (ListView) browser.findViewById(R.id.my_files_listview);
		View row = list.getAdapter().getView(0, null, list);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.em_property), ((Button) row.findViewById(R.id.btn_property)).getText().toString());
		assertTrue(row.findViewById(R.id.btn_property).performClick());
		Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
		FilePropertyActivity props = Robolectric.buildActivity(FilePropertyActivity.class, intent).setup().get();

		// Rename: the extension is hidden in the field and put back.
		assertTrue(props.findViewById(R.id.btn_rename).performClick());
		View dialog = IPhoneDialog.BuilderEx.getCurrentDialog().getWindow().getDecorView();
		EditText name = (EditText) find(dialog, EditText.class, null);
		assertEquals("report", name.getText().toString());
		name.setText("summary");
		assertTrue(find(dialog, Button.class, app.getString(R.string.ok_button)).performClick());
		File renamed = new File(emDir, "summary.txt");
		assertTrue(renamed.exists() && !f.exists());
		assertEquals(3, shadowOf(props).getResultCode());
		assertEquals("summary.txt", shadowOf(props).getResultIntent().getStringExtra("name"));

		// Delete: confirmed in the bottom menu (its second entry), done by a background task.
		assertTrue(props.findViewById(R.id.btn_delete).performClick());
		ListView items = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		assertTrue(items.performItemClick(null, 1, items.getAdapter().getItemId(1)));
		for (int i = 0; i < 250 && !props.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(renamed.exists());
		assertTrue(props.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(props).getResultCode());
	}

	@Test
	public void documentsCloseButtonForgetsTheKeptScan() throws Exception {
		// What an earlier visit's scan kept.
		AttachmentInfo kept = new AttachmentInfo();
		kept.setTitle("plan.txt");
		kept.setText(write(emDir, "plan.txt", 5).getPath());
		java.util.List<AttachmentInfo> scan = new java.util.ArrayList<AttachmentInfo>();
		scan.add(kept);
		MediaScanManager.getInstance().put("doc", scan);
		MyLocalFilesActivity groups = Robolectric.buildActivity(MyLocalFilesActivity.class).setup().get();
		assertTrue(groups.findViewById(R.id.documents).performClick());
		Intent open = shadowOf(groups).getNextStartedActivityForResult().intent;
		MyLocalMusicFilesActivity docs = Robolectric.buildActivity(MyLocalMusicFilesActivity.class, open).setup().get();
		assertNotNull(find(docs.getWindow().getDecorView(), TextView.class, "plan.txt"));
		assertEquals(app.getString(R.string.em_select_all), docs.selectAllToggle.getText().toString());
		assertTrue(docs.findViewById(R.id.buttonRight).performClick());
		assertTrue(docs.isFinishing());
		assertNull(MediaScanManager.getInstance().get2("doc"));
	}

	/** Documents with none on the phone: the loading mark hides and the list is empty. */
	@Test
	public void documentsWithNoneOnThePhoneStopLoading() throws Exception {
		MyLocalFilesActivity groups = Robolectric.buildActivity(MyLocalFilesActivity.class).setup().get();
		assertTrue(groups.findViewById(R.id.documents).performClick());
		Intent open = shadowOf(groups).getNextStartedActivityForResult().intent;
		MyLocalMusicFilesActivity docs = Robolectric.buildActivity(MyLocalMusicFilesActivity.class, open).setup().get();
		waitForShown(docs.loadingLayout, false);
		assertFalse(docs.loadingLayout.isShown());
		assertEquals(0, docs.fileList.size());
	}

	/** From the Me page, the groups' loading mark hides once every count is in; Pictures lists each folder on one row and opens its pictures in a grid where a tap selects one. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesFromTheMePageAreAGridWhereATapSelects() throws Exception {
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		int[] colours = { 0xffcc3333, 0xff33aa33, 0xff3355cc };
		for (int i = 0; i < colours.length; i++) {
			picture(new File(camera, "photo" + i + ".png"), colours[i]);
		}
		media(MediaStore.Files.getContentUri("external"), write(emDir, "app.log", 30));
		MePageSettingActivity page = Robolectric.buildActivity(MePageSettingActivity.class).setup().get();
		CommunityTestBase.tap(page.findViewById(R.id.setting_item_localfiles));
		MyLocalFilesActivity groups = Robolectric.buildActivity(MyLocalFilesActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();
		waitForShown(groups.findViewById(R.id.progress_img), false);

		CommunityTestBase.tap(groups.findViewById(R.id.pictures));
		MyLocalImageGroupFilesActivity folders = Robolectric.buildActivity(MyLocalImageGroupFilesActivity.class,
				shadowOf(groups).getNextStartedActivityForResult().intent).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.lv_mylocatfiles);
		waitForShown(folders.findViewById(R.id.progress_img), false);
		View folder = list.getChildAt(0);
		TextView name = (TextView) folder.findViewById(R.id.tv_title);
		TextView count = (TextView) folder.findViewById(R.id.tv_nums);
		assertEquals("Camera", name.getText().toString());
		assertEquals("3", count.getText().toString());
		// The count stands beside the folder's name, both beside the thumbnail.
		assertTrue(besides(count, name) && besides(name, folder.findViewById(R.id.iv_icon)) && count.getLeft() > name.getRight());

		CommunityTestBase.tap(folder);
		ShowLocalImageFlieActivity pictures = Robolectric.buildActivity(ShowLocalImageFlieActivity.class,
				shadowOf(folders).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup grid = (ViewGroup) pictures.findViewById(R.id.child_grid);
		assertTrue(grid.getChildCount() == 3 && besides(grid.getChildAt(0), grid.getChildAt(2)));
		assertEquals(app.getString(R.string.em_cancel), ((TextView) pictures.findViewById(R.id.buttonRight)).getText().toString());
		// The footer (Select all, the count, Settings) is one row above the bottom bar.
		View bar = (View) pictures.countText.getParent();
		TextView path = (TextView) pictures.findViewById(R.id.tv_path);
		assertTrue(path.getText().toString().startsWith("3 / ") && screenY(path) + path.getHeight() <= screenY(bar));
		for (int id : new int[] { R.id.select_all_layout, R.id.files_browse_setting_layout }) {
			assertTrue(besides(pictures.findViewById(id), path) && pictures.findViewById(id).getHeight() > 0);
		}
		CommunityTestBase.tap(grid.getChildAt(1));
		assertEquals("1 / " + MessageUtils.formatFileSize(new File(camera, "photo1.png").length()),
				pictures.countText.getText().toString());
		assertTrue(pictures.findViewById(R.id.files_reply).isEnabled());
	}

	/** Music rows are one row each; a tap on a row's tick selects it, and the footer stands above the bottom bar. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void musicRowsAreOneRowAndATickSelects() throws Exception {
		File music = new File(Environment.getExternalStorageDirectory(), "Music");
		music.mkdirs();
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, write(music, "Morning song.mp3", 4000));
		media(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, write(music, "Evening song.mp3", 6000));
		MyLocalFilesActivity groups = Robolectric.buildActivity(MyLocalFilesActivity.class).setup().get();
		View musicRow = groups.findViewById(R.id.music_audios);
		waitForText((TextView) musicRow.findViewById(R.id.tv_group_num), "(2)");
		CommunityTestBase.tap(musicRow);
		MyLocalMusicFilesActivity songs = Robolectric.buildActivity(MyLocalMusicFilesActivity.class,
				shadowOf(groups).getNextStartedActivityForResult().intent).setup().get();
		waitForShown(songs.findViewById(R.id.progress_img), false);
		ListView list = (ListView) songs.findViewById(R.id.lv_mylocatfiles);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		// A slim row: the tick and the type icon beside the name over its size; the property button hidden.
		View row = list.getChildAt(0);
		View name = row.findViewById(R.id.name);
		assertTrue(list.getChildCount() == 2 && row.getHeight() < list.getHeight() / 6);
		assertTrue(besides(row.findViewById(R.id.edit_image), name) || besides(row.findViewById(R.id.edit_image), row.findViewById(R.id.size)));
		assertTrue(besides(row.findViewById(R.id.img), name) && screenY(row.findViewById(R.id.size)) > screenY(name));
		assertFalse(row.findViewById(R.id.btn_property).isShown());
		View bar = (View) songs.selectedInfo.getParent();
		TextView path = (TextView) songs.findViewById(R.id.tv_path);
		assertTrue(path.getText().toString().startsWith("2 / ") && screenY(path) + path.getHeight() <= screenY(bar));
		for (int id : new int[] { R.id.select_all_layout, R.id.files_browse_setting_layout }) {
			assertTrue(besides(songs.findViewById(id), path) && songs.findViewById(id).getHeight() > 0);
		}
		CommunityTestBase.tap(row.findViewById(R.id.edit_image));
		assertEquals("1 / 5.86 KB", songs.selectedInfo.getText().toString());
	}
}
