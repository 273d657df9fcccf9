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
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.xmpp.DavFileInfo;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Burn-after-reading pictures, and the download of a received online file. */
@RunWith(AppTestRunner.class)
public class BurnPicJobsTest {

	private static byte[] png() {
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A burn picture is shown and its screen closes by itself after 5 s; a plain one stays. */
	@Test
	public void burnPictureClosesAfterFiveSeconds() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File pic = new File(app.getFilesDir(), "burn.png");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(png());
		out.close();

		ShowBurnPicActivity burn = Robolectric.buildActivity(ShowBurnPicActivity.class,
				new Intent(app, ShowBurnPicActivity.class).putExtra("path", pic.getPath())).setup().get();
		assertEquals(View.VISIBLE, burn.findViewById(R.id.iv_burn_detail).getVisibility());
		assertEquals(View.GONE, burn.findViewById(R.id.iv_temp).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertFalse(burn.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue("burn picture closed", burn.isFinishing());

		ShowBurnPicActivity plain = Robolectric.buildActivity(ShowBurnPicActivity.class,
				new Intent(app, ShowBurnPicActivity.class).putExtra("path", pic.getPath())
						.putExtra("burn_pic", false)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertFalse(plain.isFinishing());
	}

	/** A received online picture is downloaded from the file host by FilesDownloadService and shown. */
	@Test
	public void onlinePictureIsDownloadedAndShown() throws Exception {
		StandInServer.start();
		byte[] data = png();
		String url = "http://files.example/received/pic" + System.nanoTime() + ".png";
		HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		OutputStream body = put.getOutputStream();
		body.write(data);
		body.close();
		assertEquals(201, put.getResponseCode());

		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String name = "pic" + System.nanoTime() + ".png";
		DavFileInfo file = new DavFileInfo("digest-" + name, name, url, null, "");
		ActivityController<ShowBurnPicActivity> controller = Robolectric.buildActivity(ShowBurnPicActivity.class,
				new Intent(app, ShowBurnPicActivity.class).putExtra("cloud_key", file).putExtra("burn_pic", false)).setup();
		ShowBurnPicActivity activity = controller.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.circleProgressbar).getVisibility());

		runDownloadService(app);

		File target = new File(MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(name)), name);
		for (int i = 0; i < 100 && activity.findViewById(R.id.circleProgressbar).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, activity.findViewById(R.id.circleProgressbar).getVisibility());
		assertEquals(data.length, target.length());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_burn_detail).getVisibility());
	}

	/** A received online file is downloaded on its download screen, which then offers to open it. */
	@Test
	public void onlineFileIsDownloadedOnItsScreen() throws Exception {
		StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String name = "notes" + System.nanoTime() + ".txt";
		String url = "http://files.example/received/" + name;
		byte[] data = "minutes of the meeting".getBytes("UTF-8");

		// The file is not on the host yet: the download fails and can be continued.
		FilesDownloadActivity missing = download(app, new DavFileInfo("digest-missing-" + name, name, url + ".gone", null, ""));
		assertEquals(app.getString(R.string.em_continue_download), String.valueOf(missing.pauseButton.getText()));

		HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		OutputStream body = put.getOutputStream();
		body.write(data);
		body.close();
		assertEquals(201, put.getResponseCode());
		DavFileInfo file = new DavFileInfo("digest-" + name, name, url, null, "");
		file.fileSize = data.length;
		FilesDownloadActivity done = download(app, file);
		assertEquals(app.getString(R.string.em_mms_open), String.valueOf(done.pauseButton.getText()));
		assertEquals("open", done.pauseButton.getTag());
		// The download's notification, which opens this screen, is in a channel, as Android 8+ needs.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId()));
		assertEquals(data.length, new File(MessageUtils.getRalvotoDirectory(MessageUtils.getMimeType(name)), name).length());
	}

	/** Runs the download service that the screen started. */
	private static void runDownloadService(Application app) {
		Intent service = null;
		for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(FilesDownloadService.class.getName())) {
				service = next;
			}
		}
		assertNotNull("download started", service);
		Robolectric.buildService(FilesDownloadService.class, service).create().startCommand(0, 1);
	}

	/** Opens the download screen of a file and runs the download service it starts. */
	private static FilesDownloadActivity download(Application app, DavFileInfo file) throws Exception {
		FilesDownloadActivity activity = Robolectric.buildActivity(FilesDownloadActivity.class,
				new Intent(app, FilesDownloadActivity.class).putExtra("cloud_key", file)).setup().get();
		runDownloadService(app);
		String pause = app.getString(R.string.em_pause_download);
		for (int i = 0; i < 100 && pause.equals(String.valueOf(activity.pauseButton.getText())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}
}
