package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.about.CrashHandler;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.ralvoto.guide.Guide_Activity;
import mobi.ralvoto.guide.service.apkDownLoaderService;

/**
 * The About screen, its EULA bar, the update check against the stand-in's release
 * store and the crash report upload.
 */
@RunWith(AppTestRunner.class)
public class AboutJobsTest {

	/** Publishes (body != null) or removes a file of the download host, as the maker does. */
	static void store(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://files.example/" + path).openConnection();
		c.setRequestMethod(body != null ? "PUT" : "DELETE");
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		assertTrue(c.getResponseCode() < 300);
		c.disconnect();
	}

	static boolean await(Object before) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() != before || ShadowToast.getLatestToast() != null) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void aboutRowsEulaAndUpdateCheck() throws Exception {
		StandInServer.start();
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

		SettingsJobsTest.clickRow(activity, "user_guide");
		assertEquals(Guide_Activity.class.getName(), SettingsJobsTest.nextStarted().getComponent().getClassName());
		android.widget.TextView bar = (android.widget.TextView) activity.findViewById(R.id.about_bottom_title);
		assertEquals(activity.getString(R.string.em_eula), bar.getText().toString());
		((View) bar.getParent()).performClick();
		Intent eula = SettingsJobsTest.nextStarted();
		assertEquals(Intent.ACTION_VIEW, eula.getAction());
		assertTrue(eula.getDataString().endsWith("/eula.php"));

		// A newer release is published: the check offers it with its notes.
		store("apks/messages7-7.0.9.apk", "apk");
		store("apks/messages7-7.0.9.txt", "Faster sync");
		try {
			Dialog before = ShadowDialog.getLatestDialog();
			SettingsJobsTest.clickRow(activity, "update");
			assertTrue(await(before));
			Dialog offer = ShadowDialog.getLatestDialog();
			assertNotSame(before, offer);
			assertTrue(SettingsJobsTest.textsOf(offer.getWindow().getDecorView()).contains("Faster sync"));
			assertTrue(SettingsJobsTest.textsOf(offer.getWindow().getDecorView()).contains("New version available (Messages)\n"));
			// Taken: the download service fetches the release and hands it to the installer.
			org.ralvoto.messages.util.LicenceJobsTest.viewWithText(offer.getWindow().getDecorView(),
					activity.getString(R.string.positive_label)).performClick();
			Intent download = shadowOf(activity.getApplication()).getNextStartedService();
			while (download != null && (download.getComponent() == null
					|| !apkDownLoaderService.class.getName().equals(download.getComponent().getClassName()))) {
				download = shadowOf(activity.getApplication()).getNextStartedService();
			}
			assertNotNull(download);
			Robolectric.buildService(apkDownLoaderService.class, download).create().startCommand(0, 1);
			Intent install = null;
			for (int i = 0; i < 250 && install == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
				install = SettingsJobsTest.nextStarted();
			}
			assertNotNull(install);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			java.util.List<File> saved = new java.util.ArrayList<File>();
			for (File f : activity.getCacheDir().listFiles()) {
				if (f.isDirectory()) {
					for (File g : f.listFiles()) {
						saved.add(g);
					}
				}
			}
			assertTrue(saved.toString(), saved.size() == 1 && saved.get(0).getName().equals(activity.getPackageName() + ".apk"));
			assertEquals(3, saved.get(0).length());
		} finally {
			store("apks/messages7-7.0.9.apk", null);
			store("apks/messages7-7.0.9.txt", null);
		}
		// Nothing newer than 7.0: the user is told so.
		store("apks/messages7-6.9.apk", "apk");
		try {
			Dialog before = ShadowDialog.getLatestDialog();
			SettingsJobsTest.clickRow(activity, "update");
			assertTrue(await(before));
			assertEquals("You have the latest version", ShadowToast.getTextOfLatestToast());
			assertTrue(before == ShadowDialog.getLatestDialog());
		} finally {
			store("apks/messages7-6.9.apk", null);
		}
	}

	/**
	 * An uncaught exception runs the crash handler to its end (report written, upload
	 * started, process ended). The upload itself stops at the checksum, whose format is blanked,
	 * so the report stays.
	 */
	@Test
	public void uncaughtExceptionRunsTheCrashHandlerToItsEnd() throws Exception {
		Thread crash = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash of the about test");
			}
		});
		// The handler the app set up; it ends the process, which here is the test run.
		crash.setUncaughtExceptionHandler(CrashHandler.getInstance());
		final String[] exit = new String[1];
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
				if (perm.getName().startsWith("exitVM")) {
					exit[0] = perm.getName();
					throw new SecurityException("the test run goes on");
				}
			}
		});
		try {
			crash.start();
			crash.join();
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertEquals("exitVM.10", exit[0]);
		// The report, whose upload did not go through, stays stored for a later upload.
		String[] reports = RuntimeEnvironment.getApplication().getFilesDir().list();
		assertTrue(reports != null && java.util.Arrays.toString(reports).contains("crash-"));
	}
}
