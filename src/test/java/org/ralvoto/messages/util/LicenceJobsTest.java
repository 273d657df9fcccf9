package org.ralvoto.messages.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mobi.ralvoto.core.EventBus;
import mobi.ralvoto.license.data.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.activity.SettingActivity;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The licence server stand-in refuses, so the app stays unlicensed; the trial prompts
 * of mobi/ralvoto/c/b come up through EventBus as the trial's dates (kept by PrefHelper) pass.
 */
@RunWith(AppTestRunner.class)
// PrefHelper's clock is Robolectric's, so the trial's days can pass in the test.
@Config(application = LicenceJobsTest.FreshApp.class, instrumentedPackages = "mobi.ralvoto.license.")
public class LicenceJobsTest {

	static final long DAY = 24L * 60 * 60 * 1000;

	/** The app in a fresh process: the licence runtime's singletons start empty. */
	public static class FreshApp extends MmsApp {
		@Override
		public void onCreate() {
			clear(EventBus.class, "instance");
			clear(ConnectionSettings.class, "instance");
			super.onCreate();
		}
	}

	static void clear(Class<?> type, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	final boolean[] denied = new boolean[1];
	final StateListener probe = new StateListener() {
		public void onShow() {
		}

		public void onHide() {
			denied[0] = true;
		}
	};

	/** Runs main-thread work until the licence verdict came (the check runs on its own thread). */
	void awaitDenial() throws InterruptedException {
		for (int i = 0; i < 250 && !denied[0]; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("licence verdict", denied[0]);
		denied[0] = false;
	}

	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	public static View viewWithText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& view.getVisibility() == View.VISIBLE) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String date(Application app) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(PrefHelper.getExpiryDate(app));
	}

	@Test
	public void trialPromptsFollowTheDatesAndTheAppStaysUnlicensed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectionSettings.getInstance(app).addStateListener(probe);

		// App start: the trial begins and its end date is announced.
		Dialog notice = ShadowDialog.getLatestDialog();
		assertNotNull(notice);
		assertTrue(PrefHelper.isStarted(app));
		assertTrue(PrefHelper.isActive(app));
		assertTrue(texts(notice).contains(app.getString(R.string.license_notice_title)));
		assertTrue(texts(notice).contains(date(app)));
		// The runtime's event asks the licence server again, quietly; it refuses.
		awaitDenial();
		assertFalse(MessageUtils2.isFullVersion(app));
		assertSame(notice, ShadowDialog.getLatestDialog());
		notice.dismiss();

		// Next start, 28 days on: the near end is announced once.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 28 * DAY);
		EventBus.getInstance(app).start();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog near = ShadowDialog.getLatestDialog();
		assertNotSame(notice, near);
		assertTrue(texts(near).contains(date(app)));
		assertTrue(PrefHelper.isNotified(app));
		near.dismiss();
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + DAY / 2);
		EventBus.getInstance(app).start();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(near, ShadowDialog.getLatestDialog());

		// After the 30 days: the expiry reminder shows on start; still no licence.
		SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 2 * DAY);
		assertTrue(PrefHelper.isExpired(app));
		EventBus.getInstance(app).start();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog expired = ShadowDialog.getLatestDialog();
		assertNotSame(near, expired);
		assertTrue(texts(expired).contains(app.getString(R.string.license_expiry_title)));
		assertFalse(MessageUtils2.isFullVersion(app));
	}

	@Test
	public void removeAdsAsksLicenceServerAndOffersActivation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ConnectionSettings.getInstance(app).addStateListener(probe);
		awaitDenial();
		ShadowDialog.getLatestDialog().dismiss();

		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ConnectionSettings.getInstance(app).addStateListener(probe);
		Object[] row = org.ralvoto.messages.activity.SettingsJobsTest.findRow(
				activity.getWindow().getDecorView(), "remove_admod");
		assertNotNull(row);
		ListView fullVersion = (ListView) row[0];
		int pos = ((Integer) row[1]).intValue();
		fullVersion.performItemClick(fullVersion.getAdapter().getView(pos, null, fullVersion), pos, pos);
		awaitDenial();
		assertFalse(MessageUtils2.isFullVersion(app));
		assertTrue(fullVersion.isShown());

		Dialog failed = ShadowDialog.getLatestDialog();
		assertTrue(texts(failed).contains(app.getString(R.string.license_title_genuine_validation_failed)));
		// "Get licence": the running trial policy offers where to get it.
		viewWithText(failed.getWindow().getDecorView(), app.getString(R.string.remove_app_license_get_button))
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertNotSame(failed, offer);
		assertTrue(texts(offer).contains(app.getString(mobi.ralvoto.res.R.string.license_active_title)));
		assertFalse(MessageUtils2.isFullVersion(app));
		assertEquals(true, PrefHelper.isActive(app));
	}
}
