package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IPhoneDialog;
import cn.belrotor.ioslikeui.SettingInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.adapter.MyCloudFilesListView;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 53-55: a file sent over e-message goes up to the WebDAV cloud (stand-in on loopback, account
 * tester1 on the local prosody), shows in its group of "my cloud files", and is renamed and gets a new
 * access password from its detail.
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

	/** Job 55: sends a new file to tester2 and waits until the cloud holds it finished; returns its name. */
	private String upload() throws Exception {
		String name = "notes-" + System.nanoTime() + ".txt";
		File f = new File(app.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(("cloud copy " + name).getBytes("UTF-8"));
		out.close();
		MmsApp.getXmppScript().addRoomWithFlag("tester2@xmpp.example", f.getPath(), 7, false, null);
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

	@Test
	public void uploadedFileIsListedInItsGroupAndRenamedFromItsDetail() throws Exception {
		String name = upload();
		// Job 53: "my cloud files" groups it with the offline documents; the group opens its list.
		MyCloudFileGroupActivity groups = Robolectric.buildActivity(MyCloudFileGroupActivity.class).setup().get();
		View docs = groups.findViewById(R.id.offline_group_doc_item);
		for (int i = 0; i < 250 && !docs.isEnabled(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(docs.performClick());
		Intent open = shadowOf(groups).getNextStartedActivity();
		assertEquals(MyCloudFilesActivity.class.getName(), open.getComponent().getClassName());
		MyCloudFilesActivity list = Robolectric.buildActivity(MyCloudFilesActivity.class, open).setup().get();
		ListView files = (ListView) list.findViewById(R.id.lv_offline);
		int row = -1;
		for (int i = 0; i < MyCloudFileGroupActivity.offlineFilesLists_doc.size(); i++) {
			if (name.equals(((DavFileInfo) MyCloudFileGroupActivity.offlineFilesLists_doc.get(i)).fileName)) {
				row = i;
			}
		}
		assertTrue(name + " listed", row >= 0 && files.getAdapter().getCount() > row);

		// Job 54: its row opens the detail, where it is renamed in the cloud.
		((MyCloudFilesListView) files.getAdapter().getView(row, null, files)).onItemClick();
		shadowOf(Looper.getMainLooper()).idle();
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
		((EditText) password.findViewById(R.id.et_new_password)).setText("12");
		assertTrue(password.findViewById(R.id.buttonRight).performClick());
		assertEquals(app.getString(R.string.em_change_password_short), ShadowToast.getTextOfLatestToast());
		((EditText) password.findViewById(R.id.et_new_password)).setText("4321");
		assertTrue(password.findViewById(R.id.buttonRight).performClick());
		for (int i = 0; i < 100 && !"4321".equals(stored(newName).accessPasswd); i++) {
			Thread.sleep(50);
		}
		assertEquals("4321", stored(newName).accessPasswd);
	}
}
