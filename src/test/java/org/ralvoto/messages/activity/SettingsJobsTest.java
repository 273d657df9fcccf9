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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.IosLikeToggleButton;
import cn.belrotor.ioslikeui.SettingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.ui.Pattern;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings root, general options, the private-message hub, the enhanced password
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
	@Config(qualifiers = "w480dp-h800dp")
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
		MessageUtils2.saveCredentials(activity, "ann@vendor.example", "pw");
		Intent made = makePassword(forResult.intent, "Heron57", new int[] {0, 4, 8});
		shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, made);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertTrue(textsOf(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(made.getStringExtra("password")));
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

	/** A ringtone picked in general options reads on the Ringtone row when the screen opens again; the custom sound's row keeps its own name. */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void pickedRingtoneReadsOnTheRingtoneRowWhenGeneralOptionsOpensAgain() throws Exception {
		Uri tone = Uri.parse("content://media/internal/audio/media/7");
		Uri charge = Uri.parse("content://media/internal/audio/media/9");
		MessageUtils2.setChargeSoundsOpen(RuntimeEnvironment.getApplication(), true);
		MessageUtils2.setCustomChargeSoundsOpen(RuntimeEnvironment.getApplication(), true);
		MessageUtils2.setChargeSoundUri(RuntimeEnvironment.getApplication(), charge.toString());
		org.ralvoto.messages.MessageActivity home = Robolectric.buildActivity(org.ralvoto.messages.MessageActivity.class).setup().get();
		MePageJobsTest.tapOnScreen(home.getTabWidget().getChildTabViewAt(4));
		Activity me = home.getCurrentActivity();
		while (nextStarted() != null) {
			// the first run's guide, started by the home
		}
		MePageJobsTest.tapOnScreen(me.findViewById(R.id.setting_item));
		Activity settings = Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
		GeneralOptionsSettingActivity options = null;
		for (int open = 0; open < 2; open++) {
			MePageJobsTest.tapOnScreen(shownRow(settings, "general_options"));
			options = Robolectric.buildActivity(GeneralOptionsSettingActivity.class, nextStarted()).setup().get();
			if (open == 0) {
				MePageJobsTest.tapOnScreen(shownRow(options, "ringing"));
				ShadowActivity.IntentForResult pick = shadowOf(options).getNextStartedActivityForResult();
				shadowOf(options).receiveResult(pick.intent, Activity.RESULT_OK,
						new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
				MePageJobsTest.tapOnScreen(options.findViewById(R.id.buttonLeft));
				assertTrue(options.isFinishing());
			}
		}
		String toneName = MessageUtils.getRingtoneTitle(options, tone);
		for (long end = SystemClock.uptimeMillis() + 5000; !textsOf(shownRow(options, "ringing")).contains(toneName)
				&& SystemClock.uptimeMillis() < end; ) {
			Thread.sleep(50); // the name is looked up off the main thread
			MePageJobsTest.frame();
		}
		assertTrue(textsOf(shownRow(options, "ringing")).contains(toneName));
		assertTrue(textsOf(shownRow(options, "custom_charge_sound_choose_key"))
				.contains(MessageUtils.getRingtoneTitle(options, charge)));
		assertFalse(textsOf(shownRow(options, "custom_charge_sound")).contains(toneName));
	}

	/** The row with this id as it shows in its list. */
	static View shownRow(Activity activity, String id) {
		MePageJobsTest.frame();
		Object[] found = row(activity, id);
		ListView list = (ListView) found[0];
		return list.getChildAt(((Integer) found[1]).intValue() - list.getFirstVisiblePosition());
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

	/** Lays the screen out on its 480x800 window. */
	static void layOut(Activity activity) {
		View screen = activity.getWindow().getDecorView();
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
	}

	/** A finger's tap on the field, then the keyboard's text. */
	static void type(TextView field, String text) {
		ConversationListTest.tap(field);
		assertTrue(field.isFocused());
		field.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	static int top(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at[1];
	}

	static int bottom(View view) {
		return top(view) + view.getHeight();
	}

	/** The screen the row of the private-message hub opens. */
	static Activity openFromHub(String id) {
		Activity hub = Robolectric.buildActivity(PrivateMessagesSettingActivity.class).setup().get();
		clickRow(hub, id);
		Intent started = nextStarted();
		return Robolectric.buildActivity(asActivity(started.getComponent().getClassName()), started).setup().get();
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void otrMonthChosenInAMonthOfAnotherLengthIsShownChosen() {
		SettingOTRMessageActivity otr = (SettingOTRMessageActivity) openFromHub("private_messages_OTREncryptedConversation");
		// "One month" as stored when chosen in a month followed by one of another length (30 or 31 days)
		long day = 86400000L;
		long month = otr.calculateTime() >= 31 * day ? 30 * day : 31 * day;
		HomeSettings.putLong2(otr, "otr_message_time_key", month);
		SettingOTRMessageActivity again = (SettingOTRMessageActivity) openFromHub("private_messages_OTREncryptedConversation");
		layOut(again);
		ListView times = (ListView) again.findViewById(R.id.converstion_time_list);
		assertTrue(times.getChildAt(5).findViewById(R.id.checkbox).isShown());
		assertFalse(times.getChildAt(2).findViewById(R.id.checkbox).isShown());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void otrSettingsKeepTheTypedQuestionAndTheTappedTime() {
		SettingOTRMessageActivity otr = (SettingOTRMessageActivity) openFromHub("private_messages_OTREncryptedConversation");
		layOut(otr);
		// Each heading stands over its own group: the questions, then the times.
		View questions = otr.findViewById(R.id.otr_title_questions);
		View keep = otr.findViewById(R.id.converstion_time_title);
		ListView times = (ListView) otr.findViewById(R.id.converstion_time_list);
		assertTrue(bottom(questions) <= top(otr.editFirstQuestion) && bottom(otr.editFiveQuestion) <= top(keep)
				&& bottom(keep) <= top(times));
		View week = times.getChildAt(4);
		TextView weekName = (TextView) week.findViewById(R.id.name);
		assertEquals(otr.getString(R.string.em_otr_conversation_one_weekday), weekName.getText().toString());
		assertTrue(week.getHeight() < 60 && Math.abs(top(weekName) + weekName.getHeight() / 2
				- top(week) - week.getHeight() / 2) < 4);

		type(otr.editFourQuestion, "Our first pet?");
		ConversationListTest.tap(week);
		assertEquals(7 * 86400000L, HomeSettings.getLong2(otr, "otr_message_time_key", Long.valueOf(0)).longValue());
		layOut(otr);
		View check = times.getChildAt(4).findViewById(R.id.checkbox);
		assertTrue(check.isShown() && check.getWidth() > 0 && ((android.widget.ImageView) check).getDrawable() != null);
		assertFalse(times.getChildAt(2).findViewById(R.id.checkbox).isShown());
		ConversationListTest.tap(otr.findViewById(R.id.buttonLeft));
		assertEquals("Our first pet?", HomeSettings.getString2(otr, "otr_message_four", null));
		assertTrue(otr.isFinishing());
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void pgpKeyServerIsTypedUnderItsLabel() {
		SettingPGPMessageActivity pgp = (SettingPGPMessageActivity) openFromHub("private_messages_PGPEncryptedMessage");
		TextView server = (TextView) pgp.findViewById(R.id.keyserver);
		layOut(pgp);
		server.requestRectangleOnScreen(new android.graphics.Rect(0, 0, server.getWidth(), server.getHeight()), true);
		layOut(pgp);
		TextView label = (TextView) pgp.findViewById(R.id.keyserver_title);
		assertEquals(pgp.getString(R.string.em_key_server), label.getText().toString());
		assertTrue(label.isShown() && bottom(label) <= top(server) && top(server) - bottom(label) < 20
				&& bottom(server) <= 800);

		ConversationListTest.tap(server);
		assertTrue(server.isFocused());
		android.view.inputmethod.InputConnection keyboard = server.onCreateInputConnection(new EditorInfo());
		keyboard.setSelection(0, server.getText().length());
		keyboard.commitText("keys.heron.example", 1);
		pgp.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("keys.heron.example", MessageUtils2.getKeyServer(pgp));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void silentContactIsChosenOnOneLineRowsUnderItsHeading() throws Exception {
		PhoneStores.register();
		android.app.Application app = RuntimeEnvironment.getApplication();
		ConversationListTest.addContact(app, "Alice Smith", "5551234");
		SettingSilentMessageActivity silent = (SettingSilentMessageActivity) openFromHub("private_messages_silent");
		layOut(silent);
		TextView add = (TextView) silent.findViewById(R.id.count_text);
		assertEquals(silent.getString(R.string.em_general_new), add.getText().toString());
		ConversationListTest.tap(add);
		ShadowActivity.IntentForResult toChooser = shadowOf(silent).getNextStartedActivityForResult();
		final ContactsChoseActivity chooser = Robolectric.buildActivity(ContactsChoseActivity.class,
				toChooser.intent).setup().get();
		ContactsJobsTest.waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(chooser.contacts != null);
			}
		});
		layOut(chooser);
		// One slim row: the name, its selection dot beside it.
		View row = ((ListView) chooser.findViewById(R.id.silent_list)).getChildAt(0);
		View name = row.findViewById(R.id.name_itemText);
		View dot = row.findViewById(R.id.select_itemText);
		assertTrue(row.getHeight() < 60 && dot.getWidth() > 0 && dot.getLeft() >= name.getRight()
				&& top(dot) >= top(name) && bottom(dot) <= bottom(name));
		ConversationListTest.tap(row);
		assertEquals(1, MessageUtils.getContactIdsByType(app, 0).size());

		shadowOf(silent).receiveResult(toChooser.intent, Activity.RESULT_CANCELED, null);
		layOut(silent);
		// The list now names the contact, under its heading, and its row reads Edit.
		TextView heading = (TextView) silent.findViewById(R.id.silent_title);
		ListView list = (ListView) silent.findViewById(R.id.silent_list);
		assertEquals(silent.getString(R.string.em_setting_emessage_silent), heading.getText().toString());
		assertTrue(heading.isShown() && bottom(heading) <= top(list));
		TextView alice = (TextView) list.getChildAt(0).findViewById(R.id.name_itemText);
		assertEquals("Alice Smith", alice.getText().toString());
		assertEquals(1, alice.getLineCount());
		assertEquals(silent.getString(R.string.em_general_edit), add.getText().toString());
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
	@Config(qualifiers = "w480dp-h800dp")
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
		layOut(input);
		type(input.passwordField, "secret1");
		assertSquare(input.patternView);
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

	@Test
	public void secretPasswordSavedOnThePgpScreenIsAskedForOnTheSecretScreen() {
		SettingPGPMessageActivity pgp = (SettingPGPMessageActivity) openFromHub("private_messages_PGPEncryptedMessage");
		pgp.savePassword("secret1", -1);
		Activity secret = openFromHub("private_messages_secret_message");
		clickRow(secret, "secret_message_password");
		Intent ask = shadowOf(secret).getNextStartedActivityForResult().intent;
		assertEquals(EnhancedPasswordInputActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("secret1".hashCode(), ask.getIntExtra("correct_password", 0));
	}

	/** Runs the generator: the typed password twice, then the pattern twice; its result. */
	public static Intent makePassword(Intent cipherIntent, String typed, int[] order) {
		EnhancedPasswordCipherActivity cipher = Robolectric.buildActivity(EnhancedPasswordCipherActivity.class,
				cipherIntent).setup().get();
		layOut(cipher);
		// Each field is a wide row saying what it takes; a tap and the keyboard fill it.
		for (TextView field : new TextView[] {cipher.passwordField, cipher.passwordAgainField}) {
			assertTrue(field.getWidth() > 400 && field.getHeight() >= 40 && field.getHint().length() > 0);
			type(field, typed);
		}
		ConversationListTest.tap(cipher.findViewById(R.id.buttonRight));
		ShadowActivity.IntentForResult toPattern = shadowOf(cipher).getNextStartedActivityForResult();
		EnhancedPasswordPatternActivity pattern = Robolectric.buildActivity(EnhancedPasswordPatternActivity.class,
				toPattern.intent).setup().get();
		layOut(pattern);
		assertSquare(pattern.patternView);
		draw(pattern.patternView, order);
		draw(pattern.patternView, order);
		shadowOf(cipher).receiveResult(toPattern.intent, shadowOf(pattern).getResultCode(),
				shadowOf(pattern).getResultIntent());
		assertTrue(cipher.isFinishing());
		return shadowOf(cipher).getResultIntent();
	}

	/** The nine dots lie on a square on screen that a finger can draw on. */
	static void assertSquare(View pattern) {
		assertTrue(pattern.isShown() && pattern.getWidth() >= 240 && pattern.getHeight() == pattern.getWidth()
				&& bottom(pattern) <= 800);
	}

	/** Draws through the dots (3x3 grid of the view). */
	static void draw(View view, int[] dots) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			float x = (dots[i] % 3 + 0.5f) * view.getWidth() / 3;
			float y = (dots[i] / 3 + 0.5f) * view.getHeight() / 3;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
