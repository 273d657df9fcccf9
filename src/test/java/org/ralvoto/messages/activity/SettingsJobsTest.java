package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ui.Pattern;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 68-72: the settings root, general options, the private-message hub, the enhanced password
 * and the send-success sound settings, driven through their rows, switches and buttons.
 */
@RunWith(AppTestRunner.class)
public class SettingsJobsTest {

	/** The list and position of the row with this id, or null. */
	public static Object[] findRow(View view, String id) {
		if (view instanceof ListView && view.getVisibility() == View.VISIBLE) {
			ListView list = (ListView) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item instanceof SettingInfo && id.equals(((SettingInfo) item).getId())) {
					return new Object[] {list, Integer.valueOf(i)};
				}
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Object[] found = findRow(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static Object[] row(Activity activity, String id) {
		Object[] found = findRow(activity.getWindow().getDecorView(), id);
		assertNotNull("row " + id, found);
		return found;
	}

	static void clickRow(Activity activity, String id) {
		Object[] found = row(activity, id);
		ListView list = (ListView) found[0];
		int pos = ((Integer) found[1]).intValue();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	static void flipSwitch(Activity activity, String id) {
		Object[] found = row(activity, id);
		ListView list = (ListView) found[0];
		int pos = ((Integer) found[1]).intValue();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		ViewGroup rowView = (ViewGroup) list.getChildAt(pos - list.getFirstVisiblePosition());
		View toggle = rowView.getChildAt(rowView.getChildCount() - 1);
		assertTrue("switch of " + id, toggle instanceof IosLikeToggleButton);
		toggle.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void settingsRootOpensItsScreensAndShowsGeneratedPassword() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(activity.getString(R.string.menu_settings),
				((TextView) activity.findViewById(R.id.title)).getText().toString());
		// Unlicensed: the full-version section is offered.
		assertNotNull(findRow(activity.getWindow().getDecorView(), "remove_admod"));
		assertFalse(MessageUtils2.isFullVersion(activity));

		String[][] rows = {
				{"general_options", GeneralOptionsSettingActivity.class.getName()},
				{"private_messages", PrivateMessagesSettingActivity.class.getName()},
				{"about", AboutActivity.class.getName()}};
		for (int i = 0; i < rows.length; i++) {
			nextStarted();
			clickRow(activity, rows[i][0]);
			assertEquals(rows[i][1], nextStarted().getComponent().getClassName());
		}

		clickRow(activity, "enhanced_password_generator");
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(EnhancedPasswordCipherActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(SettingActivity.PASSWORD_CIPHER_RESULT, forResult.requestCode);
		assertEquals(1, forResult.intent.getIntExtra("usage", -1));
		shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().putExtra("password", "abc123"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertTrue(textsOf(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("abc123"));
	}

	public static String textsOf(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(textsOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	@Test
	public void generalOptionsSwitchesRingtoneAndEmoji() {
		GeneralOptionsSettingActivity activity = Robolectric.buildActivity(GeneralOptionsSettingActivity.class)
				.setup().get();
		boolean vibrate = MessageUtils2.isSmsVibrate(activity);
		flipSwitch(activity, "sms_vibrate");
		assertEquals(!vibrate, MessageUtils2.isSmsVibrate(activity));

		// Send-success sound on: the custom-sound rows come in (CHARGE_SOUND_SETTINGS broadcast).
		boolean sound = MessageUtils2.isChargeSoundsOpen(activity);
		if (!sound) {
			flipSwitch(activity, "send_sound");
			assertTrue(MessageUtils2.isChargeSoundsOpen(activity));
		}
		assertNotNull(findRow(activity.getWindow().getDecorView(), "custom_charge_sound"));
		flipSwitch(activity, "send_sound");
		assertFalse(MessageUtils2.isChargeSoundsOpen(activity));
		assertNull(findRow(activity.getWindow().getDecorView(), "custom_charge_sound"));

		// The ringtone picker's answer is stored and named on the ringtone row.
		clickRow(activity, "ringing");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(tone.toString(), MessageUtils2.getSmsSoundUri(activity));
		Object[] ringing = row(activity, "ringing");
		ListView list = (ListView) ringing[0];
		View ringingRow = list.getAdapter().getView(((Integer) ringing[1]).intValue(), null, list);
		assertTrue(textsOf(ringingRow).contains(
				org.ralvoto.messages.util.MessageUtils.getRingtoneTitle(activity, tone)));

		clickRow(activity, "emoji");
		assertEquals(EmojiManagementActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void privateMessagesHubOpensItsFourScreens() {
		Activity activity = Robolectric.buildActivity(PrivateMessagesSettingActivity.class).setup().get();
		String[][] rows = {
				{"private_messages_secret_message", SettingScretMessageActivity.class.getName()},
				{"private_messages_PGPEncryptedMessage", SettingPGPMessageActivity.class.getName()},
				{"private_messages_OTREncryptedConversation", SettingOTRMessageActivity.class.getName()},
				{"private_messages_silent", SettingSilentMessageActivity.class.getName()}};
		for (int i = 0; i < rows.length; i++) {
			nextStarted();
			clickRow(activity, rows[i][0]);
			Intent started = nextStarted();
			assertEquals(rows[i][1], started.getComponent().getClassName());
			Activity sub = Robolectric.buildActivity(asActivity(rows[i][1]), started).setup().get();
			assertFalse(rows[i][0], sub.isFinishing());
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> asActivity(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void enhancedPasswordNeedsEqualPasswordsAndTwoEqualPatterns() {
		MessageUtils2.saveCredentials(RuntimeEnvironment.getApplication(), "ann@vendor.example", "pw");
		EnhancedPasswordCipherActivity cipher = Robolectric.buildActivity(EnhancedPasswordCipherActivity.class,
				new Intent().putExtra("usage", EnhancedPasswordCipherActivity.SET)).setup().get();
		View next = cipher.findViewById(R.id.buttonRight);
		cipher.passwordField.setText("secret1");
		cipher.passwordAgainField.setText("secret2");
		next.performClick();
		assertEquals(cipher.getString(R.string.em_tip_passwd_inconsistencies), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(cipher).getNextStartedActivityForResult());
		cipher.passwordAgainField.setText("secret1");
		next.performClick();
		ShadowActivity.IntentForResult toPattern = shadowOf(cipher).getNextStartedActivityForResult();
		assertEquals(EnhancedPasswordPatternActivity.class.getName(), toPattern.intent.getComponent().getClassName());
		String hash = toPattern.intent.getStringExtra("hash");
		assertNotNull(hash);

		EnhancedPasswordPatternActivity pattern = Robolectric.buildActivity(EnhancedPasswordPatternActivity.class,
				toPattern.intent).setup().get();
		Pattern view = pattern.patternView;
		view.layout(0, 0, 300, 300);
		draw(view, new int[] {0, 1, 2});
		draw(view, new int[] {0, 4, 8});
		assertEquals(1, pattern.errorCount);
		assertFalse(pattern.isFinishing());
		draw(view, new int[] {2, 1, 0});
		draw(view, new int[] {2, 1, 0});
		assertTrue(pattern.isFinishing());
		Intent result = shadowOf(pattern).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(pattern).getResultCode());
		String password = result.getStringExtra("password");
		// The hash dealt into nine segments, joined in the drawn order 2,1,0.
		StringBuilder expected = new StringBuilder();
		for (int seg = 2; seg >= 0; seg--) {
			for (int i = seg; i < hash.length(); i += 9) {
				expected.append(hash.charAt(i));
			}
		}
		assertEquals(expected.toString(), password);

		// The cipher screen hands the password back to its caller.
		shadowOf(cipher).receiveResult(toPattern.intent, Activity.RESULT_OK, result);
		assertTrue(cipher.isFinishing());
		assertEquals(password, shadowOf(cipher).getResultIntent().getStringExtra("password"));
	}

	@Test
	public void sendSuccessSoundCustomRowFollowsSwitchAndPicker() {
		// Sound after sending on, no custom sound yet (app-wide settings outlive a test).
		MessageUtils2.setChargeSoundsOpen(RuntimeEnvironment.getApplication(), true);
		MessageUtils2.setCustomChargeSoundsOpen(RuntimeEnvironment.getApplication(), false);
		// General options trims the shared charge-sound rows first, as when the user came from there.
		Robolectric.buildActivity(GeneralOptionsSettingActivity.class).setup();
		SmsSendSucessSoundSettings activity = Robolectric.buildActivity(SmsSendSucessSoundSettings.class).setup().get();
		assertTrue(MessageUtils2.isChargeSoundsOpen(activity));
		assertNotNull(findRow(activity.getWindow().getDecorView(), "custom_charge_sound"));
		assertNull(findRow(activity.getWindow().getDecorView(), "custom_charge_sound_choose_key"));

		flipSwitch(activity, "custom_charge_sound");
		assertTrue(MessageUtils2.isCustomChargeSoundsOpen(activity));
		clickRow(activity, "custom_charge_sound_choose_key");
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SmsSendSucessSoundSettings.CHOOSE_CHARGE_SOUND, pick.requestCode);
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.intent.getAction());

		// Picker cancelled with no sound stored: the custom sound goes off and its row goes.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MessageUtils2.isCustomChargeSoundsOpen(activity));
		assertNull(findRow(activity.getWindow().getDecorView(), "custom_charge_sound_choose_key"));
	}

	@Test
	public void secretMessagePasswordIsSetThenCheckedByTypedTextAndPattern() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		MessageUtils2.saveCredentials(app, "ann@vendor.example", "pw");
		org.ralvoto.messages.util.HomeSettings.putInt2(app, "secret_message_key", -1);
		SettingScretMessageActivity secret = Robolectric.buildActivity(SettingScretMessageActivity.class).setup().get();

		// No password yet: the generator makes one and the screen keeps its hash.
		clickRow(secret, "secret_message_password");
		ShadowActivity.IntentForResult toCipher = shadowOf(secret).getNextStartedActivityForResult();
		assertEquals(EnhancedPasswordCipherActivity.class.getName(), toCipher.intent.getComponent().getClassName());
		Intent made = makePassword(toCipher.intent, "secret1", new int[] {2, 1, 0});
		shadowOf(secret).receiveResult(toCipher.intent, Activity.RESULT_OK, made);
		int key = made.getStringExtra("password").hashCode();
		assertEquals(key, org.ralvoto.messages.util.HomeSettings.getInt2(app, "secret_message_key", -1));

		// Now the row asks for it: typed text plus the same pattern.
		clickRow(secret, "secret_message_password");
		ShadowActivity.IntentForResult toInput = shadowOf(secret).getNextStartedActivityForResult();
		assertEquals(EnhancedPasswordInputActivity.class.getName(), toInput.intent.getComponent().getClassName());
		assertEquals(key, toInput.intent.getIntExtra("correct_password", 0));
		EnhancedPasswordInputActivity input = Robolectric.buildActivity(EnhancedPasswordInputActivity.class,
				toInput.intent).setup().get();
		input.passwordField.setText("secret1");
		input.patternView.layout(0, 0, 300, 300);
		draw(input.patternView, new int[] {0, 1, 2});
		assertFalse(input.isFinishing());
		assertEquals(input.getString(R.string.elp_screenlocker_error_password), ShadowToast.getTextOfLatestToast());
		draw(input.patternView, new int[] {2, 1, 0});
		assertTrue(input.isFinishing());
		Intent verified = shadowOf(input).getResultIntent();
		assertTrue(verified.getBooleanExtra("verify_result", false));

		// Verified: the screen lets the user change it.
		shadowOf(secret).receiveResult(toInput.intent, Activity.RESULT_OK, verified);
		ShadowActivity.IntentForResult change = shadowOf(secret).getNextStartedActivityForResult();
		assertEquals(EnhancedPasswordCipherActivity.class.getName(), change.intent.getComponent().getClassName());
		assertEquals(EnhancedPasswordCipherActivity.CHANGE, change.intent.getIntExtra("usage", -1));
	}

	/** Runs the generator: the typed password twice, then the pattern twice; its result. */
	static Intent makePassword(Intent cipherIntent, String typed, int[] order) {
		EnhancedPasswordCipherActivity cipher = Robolectric.buildActivity(EnhancedPasswordCipherActivity.class,
				cipherIntent).setup().get();
		cipher.passwordField.setText(typed);
		cipher.passwordAgainField.setText(typed);
		cipher.findViewById(R.id.buttonRight).performClick();
		ShadowActivity.IntentForResult toPattern = shadowOf(cipher).getNextStartedActivityForResult();
		EnhancedPasswordPatternActivity pattern = Robolectric.buildActivity(EnhancedPasswordPatternActivity.class,
				toPattern.intent).setup().get();
		pattern.patternView.layout(0, 0, 300, 300);
		draw(pattern.patternView, order);
		draw(pattern.patternView, order);
		shadowOf(cipher).receiveResult(toPattern.intent, shadowOf(pattern).getResultCode(),
				shadowOf(pattern).getResultIntent());
		assertTrue(cipher.isFinishing());
		return shadowOf(cipher).getResultIntent();
	}

	/** Draws through the dots (3x3 grid of a 300x300 view). */
	static void draw(View view, int[] dots) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = 50 + 100 * (dots[i] % 3);
			float y = 50 + 100 * (dots[i] / 3);
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
