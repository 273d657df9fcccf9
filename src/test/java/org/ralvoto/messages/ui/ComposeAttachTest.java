package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.activity.CommunityTestBase;
import org.ralvoto.messages.activity.MyLocalFilesActivity;
import org.ralvoto.messages.provider.ContactInfo;
import org.ralvoto.messages.provider.ContactLookup;
import org.ralvoto.messages.provider.EmessageContract;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.transaction.ems.EmsFileSender;
import org.ralvoto.messages.transaction.ems.SendEmsDao;
import org.ralvoto.messages.transaction.ems.SendFileService;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.widget.IconTextDrawableSpan;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages.xmpp.ProcessStatus;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages.xmpp.XmppUtils;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

/**
 * A file picked through the compose attach menu goes into the message and is sent as an
 * e-message file: tester1 (the app) logged in to the prosody stand-in, the number bound to tester2,
 * who is online and takes the file.
 */
@RunWith(AppTestRunner.class)
public class ComposeAttachTest {

	private Application app;
	private ServiceController<RalvotoXMPPService> xmpp;
	private XMPPTCPConnection peer;
	private long threadId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		xmpp = CommunityTestBase.emessagesAsTester1(app);
		tester2At(app, "5550002");
		threadId = ReceiveSmsTest.inboxSms(app, "5550002", "Send me the report");
		SmsMmsManager.getInstance(app).syncMessages();
	}

	/** The e-message user tester2 goes by that number. */
	static void tester2At(Application app, String number) {
		ContactInfo tester2 = new ContactInfo();
		tester2.setEid("tester2");
		tester2.setCid("test");
		tester2.setNumber(number);
		tester2.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
		ContactLookup.insertUserData(app, tester2);
	}

	@After
	public void tearDown() throws Exception {
		if (peer != null) {
			peer.disconnect();
		}
		CommunityTestBase.endXmpp(app, xmpp);
	}

	/** An attached file's strip shows its whole name, however long, over its size, inside the editor once Send shows. */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void attachedFileReadsWholeInTheEditor() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File timetable = new File(Environment.getExternalStorageDirectory(), "ferry-timetable-summer-and-autumn-crossings-2026-final-version.pdf");
		Files.write(timetable.toPath(), new byte[345682]);
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MessageUtils.insertFileSpan(compose, timetable.getPath(), compose.messageEditor);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(compose.sendButton.isShown());
		IconTextDrawableSpan span = compose.messageEditor.getText().getSpans(0, 1, IconTextDrawableSpan.class)[0];
		assertTrue(span.getDrawable().getBounds().width() <= compose.messageEditor.getLayout().getWidth());
		TextView name = ReflectionHelpers.getField(span, "primaryView");
		TextView size = ReflectionHelpers.getField(span, "secondaryView");
		// the name's lines, each within the strip, hold its whole width
		float shown = 0;
		for (int i = 0; i < name.getLineCount(); i++) {
			assertTrue(name.getLayout().getLineWidth(i) <= name.getWidth());
			shown += name.getLayout().getLineWidth(i);
		}
		assertEquals(name.getPaint().measureText(timetable.getName()), shown, 2f);
		assertEquals("337.58 KB", size.getText().toString());
		assertTrue(size.getTop() >= name.getBottom() && size.getLayout().getLineWidth(0) <= size.getWidth());
	}

	@Test
	public void pickedFileIsSentAsEmessageFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "reports");
		dir.mkdirs();
		File report = new File(dir, "report.txt");
		FileOutputStream out = new FileOutputStream(report);
		out.write("quarterly numbers".getBytes("UTF-8"));
		out.close();

		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The camera button opens the attach menu; its "file" entry opens the local files screen.
		compose.recordEditText.getImageCamera().performClick();
		ListView items = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		int file = -1;
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItemId(i) == 2131166395L) {
				file = i;
			}
		}
		assertTrue(items.performItemClick(null, file, 2131166395L));
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		assertEquals(MyLocalFilesActivity.class.getName(), pick.getComponent().getClassName());

		// The file browser of that folder hands the ticked file back; it shows as a file in the text.
		Intent browse = new Intent(app, MyFilesActivity.class).setData(Uri.fromFile(dir))
				.putExtra("intentFromKey", pick.getIntExtra("intentFromKey", -1));
		MyFilesActivity browser = Robolectric.buildActivity(MyFilesActivity.class, browse).setup().get();
		browser.findViewById(R.id.select_all_layout).performClick();
		browser.findViewById(R.id.files_reply).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		Editable text = compose.messageEditor.getText();
		IconTextDrawableSpan[] spans = text.getSpans(0, text.length(), IconTextDrawableSpan.class);
		assertEquals(1, spans.length);
		assertEquals(report.getPath(), spans[0].getLabel());

		// tester2 is online on that number's resource and takes the file.
		peer = CommunityTestBase.peer("tester2", "test+15550002");
		final File received = new File(app.getCacheDir(), "received.txt");
		new FileTransferManager(peer).addFileTransferListener(new FileTransferListener() {
			public void fileTransferRequest(FileTransferRequest request) {
				try {
					request.accept().recieveFile(received);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		compose.sendButton.performClick();
		// The transfer's results go to SendFileService, which marks the message when it is through.
		boolean done = false;
		for (int i = 0; i < 600 && !done; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(SendFileService.class.getName())) {
					Robolectric.buildService(SendFileService.class, next).create().startCommand(0, 1);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
					done = next.getIntExtra("xmpp_result_filetransfer", -1) == 0;
				}
			}
		}
		assertTrue("file transfer finished", done);
		assertEquals("quarterly numbers", new String(Files.readAllBytes(received.toPath()), "UTF-8"));
		Cursor row = app.getContentResolver().query(EmessageContract.CONTENT_URI,
				new String[] { "emessage_type", "emessage_status", "body" }, "emessage_address = ?",
				new String[] { "tester2" }, null);
		assertTrue(row.moveToFirst());
		assertEquals(3, row.getInt(0));
		assertEquals(1, row.getInt(1));
		assertTrue(row.getString(2), row.getString(2).contains("report.txt"));
		row.close();
	}

	/** A PGP file over the PGP size limit goes out unencrypted, and its row no longer says it is encrypted. */
	@Test
	public void fileOverThePgpLimitIsStoredUnencrypted() throws Exception {
		HomeSettings.putLong2(app, "pgp_file_key", 8L);
		File big = new File(app.getCacheDir(), "big.txt");
		Files.write(big.toPath(), new byte[64]);
		int id = new SendEmsDao(app).insertEmessageRecord(threadId, "tester2", "big.txt", null, "", "tester2", false, 4, 4);
		new EmsFileSender(app).sendEmsFile("tester2", big.getPath(), id, 4, false, "tester2");
		Cursor row = app.getContentResolver().query(EmessageContract.CONTENT_URI,
				new String[] { "secret_type", "privacy" }, "_id = ?", new String[] { String.valueOf(id) }, null);
		assertTrue(row.moveToFirst());
		assertEquals(0, row.getInt(0));
		assertEquals(0, row.getInt(1));
		row.close();
	}

	/**
	 * Three files ticked at once for tester2, who has no e-message resource here, all go up to the
	 * cloud: the first uploads of a session reach the web stand-in together, and each is listed
	 * finished.
	 */
	@Test
	public void threeFilesSentTogetherAreAllStoredInTheCloud() throws Exception {
		ContactInfo tester2 = new ContactInfo();
		tester2.setEid("tester2");
		tester2.setNumber("5550003");
		tester2.setUpdateTime(Long.valueOf(System.currentTimeMillis()));
		ContactLookup.insertUserData(app, tester2);
		long thread = ReceiveSmsTest.inboxSms(app, "5550003", "Send me the notes");
		SmsMmsManager.getInstance(app).syncMessages();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "notes-" + System.nanoTime());
		dir.mkdirs();
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			File f = new File(dir, "note" + i + "-" + System.nanoTime() + ".txt");
			FileOutputStream out = new FileOutputStream(f);
			out.write(("note " + f.getName()).getBytes("UTF-8"));
			out.close();
			names.add(f.getName());
		}
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, thread)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// attach, Choose file, all three ticked, Send: each by a finger's tap
		ComposeMenuTest.tap(compose, compose.recordEditText.getImageCamera());
		ListView items = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItemId(i) == 2131166395L) {
				ConversationListTest.tap(items.getChildAt(i - items.getFirstVisiblePosition()));
			}
		}
		Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
		MyFilesActivity browser = Robolectric.buildActivity(MyFilesActivity.class, new Intent(app, MyFilesActivity.class)
				.setData(Uri.fromFile(dir)).putExtra("intentFromKey", pick.getIntExtra("intentFromKey", -1))).setup().get();
		ConversationListTest.tap(browser.findViewById(R.id.select_all_layout));
		ConversationListTest.tap(browser.findViewById(R.id.files_reply));
		shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ComposeMenuTest.tap(compose, compose.sendButton);
		for (int i = 0; i < 100 && !finishedInCloud().containsAll(names); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(names + " in " + finishedInCloud(), finishedInCloud().containsAll(names));
	}

	/**
	 * A room opened after the login checks it again (OwnerInfoAsyncTask), which finds the session
	 * logged in: files sent after that still all go up to the cloud.
	 */
	@Test
	public void filesSentAfterTheLoginIsCheckedAgainAreStoredInTheCloud() throws Exception {
		MmsApp mms = MmsApp.getInstance();
		((Thread) ReflectionHelpers.getField(mms, "tokenThread")).join(30000);
		mms.bindXmppAndCheck();
		((Thread) ReflectionHelpers.getField(mms, "tokenThread")).join(30000);
		threeFilesSentTogetherAreAllStoredInTheCloud();
	}

	/** Names of the finished files in the cloud, as the app's own listing call reports them. */
	private Set<String> finishedInCloud() {
		XmppUtils.refreshWebDavInfo(app);
		Object map = XmppUtils.getDavFiles(HomeSettings.getString2(app, "ralvoto_dav_fqdn", ""),
				HomeSettings.getString2(app, "ralvoto_dav_userid", ""), false).getMap();
		Set<String> names = new HashSet<String>();
		for (Iterator it = ((java.util.Map) map).values().iterator(); it.hasNext();) {
			Object v = it.next();
			if (v instanceof String && ((String) v).contains("is_permanent")) {
				DavFileInfo info = new DavFileInfo((String) v);
				if (info.status == ProcessStatus.STATUS_FINISHED) {
					names.add(info.fileName);
				}
			}
		}
		return names;
	}
}
