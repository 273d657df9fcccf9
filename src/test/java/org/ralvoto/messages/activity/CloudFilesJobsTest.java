package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;
import cn.belrotor.ioslikeui.SettingInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * A file sent over e-message goes up to the WebDAV cloud (stand-in on loopback, account
 * tester1 on the local prosody), shows in its group of "my cloud files", and is renamed, gets a new
 * access password on the keypad and is downloaded from its detail.
 */
@RunWith(AppTestRunner.class)
public class CloudFilesJobsTest {

	private Application app;
	private ServiceController<RalvotoXMPPService> xmpp;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MessageStatusWriter.init();
		StandInServer.start();
		xmpp = CommunityTestBase.bindXmpp(app, "tester1");
		CommunityTestBase.awaitXmppLogin();
	}

	@After
	public void tearDown() throws Exception {
		xmpp.destroy();
		for (int i = 0; i < 100 && MmsApp.getXmppScript().isLoggedIn(); i++) {
			Thread.sleep(50);
		}
	}

	/** Sends a new file to tester2 and waits until the cloud holds it finished; returns its name. */
	private String upload() throws Exception {
		String name = "notes-" + System.nanoTime() + ".txt";
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(("cloud copy " + name).getBytes("UTF-8"));
		out.close();
		MmsApp.getXmppScript().sendFile("tester2@xmpp.example", f.getPath(), 7, false, null);
		for (int i = 0; i < 200 && stored(name) == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull("uploaded and finished: " + name, stored(name));
		return name;
	}

	/** The finished cloud entry of this name, as the app's own listing call reports it. */
	private DavFileInfo stored(String name) {
		XmppUtils.refreshWebDavInfo(app);
		Object map = XmppUtils.getDavFiles(HomeSettings.getString2(app, "ralvoto_dav_fqdn", ""),
				HomeSettings.getString2(app, "ralvoto_dav_userid", ""), false).getMap();
		for (Iterator it = ((java.util.Map) map).values().iterator(); it.hasNext();) {
			Object v = it.next();
			if (v instanceof String && ((String) v).contains("is_permanent")) {
				DavFileInfo info = new DavFileInfo((String) v);
				if (name.equals(info.fileName) && info.status == org.ralvoto.messages.xmpp.ProcessStatus.STATUS_FINISHED) {
					return info;
				}
			}
		}
		return null;
	}

	/** Top of the view on the screen. */
	private static int top(View v) {
		return ContactsJobsTest.screenY(v);
	}

	/** Where the view lies in the box. */
	private static Rect in(ViewGroup box, View v) {
		Rect r = new Rect(0, 0, v.getWidth(), v.getHeight());
		box.offsetDescendantRectToMyCoords(v, r);
		return r;
	}

	@Test
	public void uploadedFileIsListedInItsGroupAndRenamedFromItsDetail() throws Exception {
		String name = upload();
		String second = upload();
		// "my cloud files", opened from the Me page, groups both with the offline documents, under their section's heading with its
		// storage figures, apart from the e-cloud section; the loading mark goes once the lists are in.
		MePageSettingActivity me = Robolectric.buildActivity(MePageSettingActivity.class).setup().get();
		ConversationListTest.tap(me.findViewById(R.id.setting_item_cloudfiles));
		MyCloudFileGroupActivity groups = Robolectric.buildActivity(MyCloudFileGroupActivity.class,
				shadowOf(me).getNextStartedActivity()).setup().get();
		View docs = groups.findViewById(R.id.offline_group_doc_item);
		for (int i = 0; i < 250 && !docs.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView offline = (TextView) groups.findViewById(R.id.tv_offline_files_title);
		TextView ecloud = (TextView) groups.findViewById(R.id.tv_ecloud_files_title);
		View used = groups.findViewById(R.id.tv_used_offline);
		assertEquals(app.getString(R.string.em_offline_files), offline.getText().toString());
		assertEquals(app.getString(R.string.em_ecloud_files), ecloud.getText().toString());
		assertTrue(top(offline) < top(groups.findViewById(R.id.offline_group_pic_item))
				&& top(docs) < top(ecloud) && top(ecloud) < top(groups.findViewById(R.id.cloud_group_pic_item)));
		assertTrue(used.getWidth() > 0 && Math.abs(top(used) - top(offline)) < offline.getHeight());
		assertTrue(groups.findViewById(R.id.offline_group_music_item).findViewById(R.id.iv_file_group).getBackground() != null);
		assertFalse(groups.findViewById(R.id.detail_load_progress_imageview1).isShown());
		ConversationListTest.tap(docs);
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals(MyCloudFilesActivity.class.getName(), open.getComponent().getClassName());
		MyCloudFilesActivity list = Robolectric.buildActivity(MyCloudFilesActivity.class, open).setup().get();
		ListView files = (ListView) list.findViewById(R.id.lv_offline);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			names.add(((DavFileInfo) MyCloudFileGroupActivity.offlineFilesLists_doc.get(i)).fileName);
		}
		int row = names.indexOf(name);
		assertTrue(names.toString(), row >= 0 && names.contains(second));
		files.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		// A file is one slim row, its type icon, name and arrow on one line; its buttons stay hidden.
		View item = files.getChildAt(row - files.getFirstVisiblePosition());
		TextView nameView = (TextView) item.findViewById(R.id.tv_file_name);
		assertEquals(name, nameView.getText().toString());
		assertTrue(item.getHeight() < files.getHeight() / 6);
		for (int id : new int[] { R.id.iv_file_type, R.id.iv_left_row }) {
			View v = item.findViewById(id);
			assertTrue(v.getWidth() > 0 && top(v) < top(nameView) + nameView.getHeight() && top(nameView) < top(v) + v.getHeight());
		}
		assertFalse(item.findViewById(R.id.btn_del).isShown());
		assertEquals(app.getString(R.string.em_delete), ((Button) item.findViewById(R.id.btn_del)).getText().toString());
		assertEquals(app.getString(R.string.em_cloud_share), ((Button) item.findViewById(R.id.btn_share)).getText().toString());

		// A tap on the row opens the detail, where the file is renamed in the cloud.
		ConversationListTest.tap(item);
		Intent show = shadowOf(list).getNextStartedActivity();
		assertEquals(ECloudFilesActivity.class.getName(), show.getComponent().getClassName());
		ECloudFilesActivity detail = Robolectric.buildActivity(ECloudFilesActivity.class, show).setup().get();
		assertEquals(name, ((TextView) detail.findViewById(R.id.file_name)).getText().toString());
		assertEquals("Password: " + stored(name).accessPasswd, ((TextView) detail.findViewById(R.id.file_password)).getText().toString());
		ListView actions = (ListView) LocalFilesJobsTest.find(detail.getWindow().getDecorView(), ListView.class, null);
		int rename = -1;
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if ("rename".equals(((SettingInfo) actions.getAdapter().getItem(i)).getId())) {
				rename = i;
			}
		}
		assertTrue(actions.performItemClick(null, rename, rename));
		View dialog = IPhoneDialog.BuilderEx.getCurrentDialog().getWindow().getDecorView();
		EditText field = (EditText) LocalFilesJobsTest.find(dialog, EditText.class, null);
		assertEquals(name.substring(0, name.length() - 4), field.getText().toString());
		field.setText("renamed-" + name.substring(0, name.length() - 4));
		assertTrue(LocalFilesJobsTest.find(dialog, Button.class, app.getString(R.string.ok_button)).performClick());
		String newName = "renamed-" + name;
		for (int i = 0; i < 100 && stored(newName) == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(newName + " in the cloud", stored(newName));
		TextView shown = (TextView) detail.findViewById(R.id.file_name);
		for (int i = 0; i < 100 && !newName.contentEquals(shown.getText()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(newName, shown.getText().toString());

		// ...and gets a new access password through the change-password screen.
		int change = -1;
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if ("change_password".equals(((SettingInfo) actions.getAdapter().getItem(i)).getId())) {
				change = i;
			}
		}
		assertTrue(actions.performItemClick(null, change, change));
		Intent ask = shadowOf(detail).getNextStartedActivity();
		assertEquals(ChangeCloudPasswordActivity.class.getName(), ask.getComponent().getClassName());
		ChangeCloudPasswordActivity password = Robolectric.buildActivity(ChangeCloudPasswordActivity.class, ask)
				.setup().get();
		// Its keypad shows finger-size keys, each with its digit; the old password stands beside its label.
		View oldPassword = password.findViewById(R.id.et_old_password);
		View oldLabel = LocalFilesJobsTest.find(password.getWindow().getDecorView(), TextView.class,
				app.getString(R.string.em_old_password_label));
		assertTrue(oldLabel.isShown() && top(oldLabel) == top(oldPassword) && oldLabel.getRight() <= oldPassword.getLeft());
		int[] keys = { R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
				R.id.eight, R.id.nine, R.id.delete };
		for (int key : keys) {
			View v = password.findViewById(key);
			assertTrue(v.getWidth() >= 40 && v.getHeight() >= 40 && ((android.widget.ImageView) v).getDrawable() != null);
		}
		ConversationListTest.tap(password.findViewById(R.id.one));
		ConversationListTest.tap(password.findViewById(R.id.two));
		assertTrue(password.findViewById(R.id.buttonRight).performClick());
		assertEquals(app.getString(R.string.em_change_password_short), ShadowToast.getTextOfLatestToast());
		// Two taps on delete take the digits back; a fifth digit is not taken.
		for (int key : new int[] { R.id.delete, R.id.delete, R.id.four, R.id.three, R.id.two, R.id.one, R.id.nine }) {
			ConversationListTest.tap(password.findViewById(key));
		}
		assertEquals("4321", ((EditText) password.findViewById(R.id.et_new_password)).getText().toString());
		assertTrue(password.findViewById(R.id.buttonRight).performClick());
		for (int i = 0; i < 100 && !"4321".equals(stored(newName).accessPasswd); i++) {
			Thread.sleep(50);
		}
		assertEquals("4321", stored(newName).accessPasswd);

		// The detail sends the file to the phone: the download screen offers Pause and Cancel side by side, and
		// the download's notice shows the file's icon beside its name and state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		assertTrue(pick(detail.getWindow().getDecorView(), "downloadfromcloud"));
		Intent get = shadowOf(detail).getNextStartedActivity();
		FilesDownloadActivity download = Robolectric.buildActivity(FilesDownloadActivity.class, get).setup().get();
		Button cancel = (Button) download.findViewById(R.id.cancel_download);
		Button pause = (Button) download.findViewById(R.id.pause_download);
		assertEquals(app.getString(R.string.em_cancel), cancel.getText().toString());
		assertEquals(app.getString(R.string.em_pause_download), pause.getText().toString());
		assertTrue(cancel.isShown() && cancel.getWidth() >= 40 && top(cancel) == top(pause));
		// Scrolled to, Cancel asks in a menu.
		cancel.requestRectangleOnScreen(new Rect(0, 0, cancel.getWidth(), cancel.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		ConversationListTest.tap(cancel);
		assertTrue(ShadowDialog.getLatestDialog() instanceof IosLikeBottomPopupMenu);
		// The menu's row reads its word inside its finger-high cell.
		ViewGroup asked = (ViewGroup) ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView().getChildAt(0);
		Rect cell = in(asked, asked.findViewById(R.id.bg));
		assertTrue(((TextView) asked.findViewById(R.id.text)).length() > 0 && cell.contains(in(asked, asked.findViewById(R.id.text)))
				&& cell.height() >= 40);
		ShadowDialog.getLatestDialog().dismiss();
		Intent service = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			service = next;
		}
		Robolectric.buildService(FilesDownloadService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		android.widget.FrameLayout box = new android.widget.FrameLayout(download);
		View notice = shadowOf(nm).getAllNotifications().get(0).contentView.apply(download, box);
		box.addView(notice);
		box.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
		box.layout(0, 0, 480, box.getMeasuredHeight());
		TextView fileName = (TextView) notice.findViewById(R.id.name);
		assertEquals(newName, fileName.getText().toString());
		Rect image = in(box, notice.findViewById(R.id.image));
		Rect title = in(box, fileName);
		Rect state = in(box, notice.findViewById(R.id.progressbar));
		assertTrue(image.width() > 0 && image.right <= title.left && state.top >= title.bottom && state.left == title.left
				&& image.top < state.bottom && title.top < image.bottom);

		// The download ends: the service stops listening for its progress.
		org.ralvoto.messages.util.MessageUtils.sendCloudDownloadBroadcast(app, 1, 1, 3,
				((DavFileInfo) service.getSerializableExtra("cloud_key")).digest);
		shadowOf(Looper.getMainLooper()).idle();
		for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(
				new Intent("org.ralvoto.messages.cloud_down_loader_ACTION"))) {
			assertFalse(r instanceof FilesDownloadReceiver);
		}
	}

	/** Taps the detail's action of this key, in whichever of its lists holds it. */
	private static boolean pick(View v, String key) {
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (key.equals(((SettingInfo) list.getAdapter().getItem(i)).getId())) {
					return list.performItemClick(null, i, i);
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (pick(((ViewGroup) v).getChildAt(i), key)) {
				return true;
			}
		}
		return false;
	}
}
