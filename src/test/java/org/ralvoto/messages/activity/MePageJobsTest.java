package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.belrotor.ioslikeui.SettingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** The Me page, the first-run guide (welcome, Ralvoto ID, my number, share) and coins. */
@RunWith(AppTestRunner.class)
public class MePageJobsTest {

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		PhoneStores.register();
		// A new app process: no stored values of an earlier test.
		MessageStatusWriter.init();
	}

	/** The started screen, waiting (10 s at most) for work done on other threads. */
	static Intent waitForStarted(final Activity activity) throws Exception {
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(shadowOf(activity).peekNextStartedActivity() != null);
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? intent.getAction()
				: intent.getComponent().getClassName();
	}

	/** Clicks the button showing text in the latest dialog. */
	static void clickDialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		Button button = findButton(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, button);
		button.performClick();
	}

	static Button findButton(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findButton(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String newEmail() {
		return "u" + System.nanoTime() + "@mail.example";
	}

	/** Registers a Ralvoto ID through the register form; the credentials are kept. */
	static void register(String email, String password) throws Exception {
		final GuideRalvotoIdActivity activity = Robolectric.buildActivity(GuideRalvotoIdActivity.class).setup().get();
		View registerRow = activity.findViewById(R.id.ll_register_now);
		assertTrue("register row " + registerRow.getHeight(), registerRow.getHeight() >= 40 && textOf(registerRow).trim().length() > 0);
		tapOnScreen(registerRow);
		// Each field is tapped, then typed in; the referrer field's tap ends the nickname.
		TextView[] fields = { activity.emailView, activity.passwordView, activity.verifyPasswordView, activity.nickNameInput };
		String[] typed = { email, password, password, "Tester" };
		for (int i = 0; i < fields.length; i++) {
			tapOnScreen(fields[i]);
			fields[i].setText(typed[i]);
		}
		tapOnScreen(activity.referrerInput);
		assertTrue(activity.findViewById(R.id.tv_right).isEnabled());
		tap(activity.findViewById(R.id.tv_right));
		final String id = email;
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(id.equals(MessageUtils2.getAccountCredentials(activity)[0])
						&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	/** The register form: with the nickname typed last, the submit is enabled without leaving the field. */
	@Test
	public void registerSubmitIsEnabledWithTheNicknameTypedLast() throws Exception {
		GuideRalvotoIdActivity activity = Robolectric.buildActivity(GuideRalvotoIdActivity.class).setup().get();
		tapOnScreen(activity.findViewById(R.id.ll_register_now));
		TextView[] fields = { activity.emailView, activity.passwordView, activity.verifyPasswordView, activity.nickNameInput };
		String[] typed = { "last@mail.example", "secret1", "secret1", "Tester" };
		for (int i = 0; i < fields.length; i++) {
			tapOnScreen(fields[i]);
			fields[i].setText(typed[i]);
		}
		assertTrue(activity.findViewById(R.id.tv_right).isEnabled());
	}

	/**
	 * The Me tab shows the head row on top and each row as icon, word and arrow in one line; a
	 * finger tap opens its screen; assistant rows need a login first.
	 */
	@Test
	public void mePageRowsOpenTheirScreens() throws Exception {
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		home.getTabHost().setCurrentTab(4);
		frame();
		MePageSettingActivity page = (MePageSettingActivity) home.getCurrentActivity();
		while (started(page) != null) {
			// the first run's guide, started by the home
		}
		View head = page.findViewById(R.id.settings_head_layout);
		assertTrue(at(head)[1] < at(page.listContainer)[1] && head.getHeight() >= 40);
		oneRow(head, page.findViewById(R.id.setting_photo_img), (View) page.findViewById(R.id.setting_name).getParent(),
				page.findViewById(R.id.setting_array));
		int[][] rows = { { R.id.setting_item_help_icon, R.id.setting_item_help, R.id.setting_item_help_array },
				{ R.id.setting_item_icon, R.id.setting_item, R.id.setting_item_array },
				{ R.id.setting_item_localfiles_icon, R.id.setting_item_localfiles, R.id.setting_item_localfiles_array },
				{ R.id.setting_item_keyring_icon, R.id.setting_item_keyring, R.id.setting_item_keyring_array },
				{ R.id.setting_item_private_safe_box_icon, R.id.setting_item_private_safe_box, R.id.setting_item_private_safe_box_array },
				{ R.id.setting_item_cloudfiles_icon, R.id.setting_item_cloudfiles, R.id.setting_item_cloudfiles_array },
				{ R.id.setting_item_notes_icon, R.id.setting_item_notes, R.id.setting_item_notes_array },
				{ R.id.setting_item_diaries_icon, R.id.setting_item_diaries, R.id.setting_item_diaries_array },
				{ R.id.setting_item_cashes_icon, R.id.setting_item_cashes, R.id.setting_item_cashes_array },
				{ R.id.setting_item_coins_icon, R.id.setting_item_coins, R.id.setting_item_coins_array } };
		int previous = at(head)[1];
		for (int[] row : rows) {
			TextView word = (TextView) page.findViewById(row[1]);
			assertTrue(word.getText().length() > 0 && ((ImageView) page.findViewById(row[0])).getDrawable() != null);
			oneRow(word, page.findViewById(row[0]), word, page.findViewById(row[2]));
			assertTrue(at(word)[1] > previous);
			previous = at(word)[1];
		}
		tapOnScreen(head);
		Intent card = shadowOf(page).peekNextStartedActivity();
		assertEquals(MePageActivity.class.getName(), started(page));
		// The own card: its photo (a plain disc until one is chosen), a Share row a finger high; editing, the name's field beside the photo.
		MePageActivity me = Robolectric.buildActivity(MePageActivity.class, card).setup().get();
		frame();
		View share = me.findViewById(R.id.btn_share);
		assertTrue(((ImageView) me.findViewById(R.id.photo)).getDrawable() != null && share.getBackground() != null
				&& share.getHeight() >= 40 * share.getResources().getDisplayMetrics().density);
		tap(me.findViewById(R.id.buttonRight));
		oneRow(me.findViewById(R.id.photo_layout), me.findViewById(R.id.photo), me.findViewById(R.id.add_edit_name));
		tapOnScreen(page.findViewById(R.id.setting_item));
		assertEquals(SettingActivity.class.getName(), started(page));
		tapOnScreen(page.findViewById(R.id.setting_item_localfiles));
		assertEquals(MyLocalFilesActivity.class.getName(), started(page));
		tapOnScreen(page.findViewById(R.id.setting_item_keyring));
		assertEquals(MyKeyringActivity.class.getName(), started(page));
		ListView eMessage = page.listContainer.getListView();
		eMessage.performItemClick(eMessage, 0, 0);
		assertEquals(EMessageSettingActivity.class.getName(), started(page));

		tapOnScreen(page.findViewById(R.id.setting_item_notes));
		assertNull(started(page));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tapOnScreen(page.findViewById(R.id.setting_item_coins));
		assertNull(started(page));
	}

	static int[] at(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return at;
	}

	/** The views lie in the row's line from left to right, each with a size and none over the next one's content. */
	static void oneRow(View row, View... views) {
		int centre = at(row)[1] + row.getHeight() / 2;
		int right = Integer.MIN_VALUE;
		for (View view : views) {
			int[] at = at(view);
			assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
			assertTrue(Math.abs(at[1] + view.getHeight() / 2 - centre) <= 2);
			int left = at[0];
			int end = at[0] + view.getWidth();
			if (view instanceof TextView) {
				TextView text = (TextView) view;
				assertTrue(text.getLineCount() <= 1);
				left = at[0] + text.getTotalPaddingLeft();
				end = left + (text.getLayout() == null ? 0 : (int) Math.ceil(text.getLayout().getLineWidth(0)));
			}
			assertTrue(left >= right);
			right = end;
		}
	}

	/** Lets the screen draw a frame: its views are laid out. */
	static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Scrolls the view onto the screen as a finger would, then taps it. */
	static void tapOnScreen(View view) {
		frame();
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		frame();
		tap(view);
	}

	/** Welcome goes on to the Ralvoto ID page, shows the EULA, or skips registration, each on a finger tap. */
	@Test
	public void welcomeStartsEulaOrSkips() throws Exception {
		GuideWelcomeActivity welcome = Robolectric.buildActivity(GuideWelcomeActivity.class).setup().get();
		frame();
		View title = welcome.findViewById(R.id.title_textview);
		oneRow(title, welcome.findViewById(R.id.tv_left), title, welcome.findViewById(R.id.tv_right));
		assertEquals(welcome.getString(R.string.em_start), ((TextView) welcome.findViewById(R.id.tv_right)).getText().toString());
		assertTrue(((TextView) welcome.findViewById(R.id.tv_left)).getText().length() > 0);
		View eulaBar = welcome.findViewById(R.id.bottom);
		assertTrue(eulaBar.getHeight() >= 40 && textOf(eulaBar).contains(welcome.getString(R.string.em_eula)));
		tap(eulaBar);
		Intent eula = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, eula.getAction());
		assertTrue(eula.getDataString().endsWith("/index.php/tools/eula.php"));

		tap(welcome.findViewById(R.id.tv_left));
		clickDialogButton(welcome.getString(R.string.em_cancel_activate_yes));
		assertTrue(MmsApp.registerCancelled);
		assertTrue(HomeSettings.getBoolean2(welcome, "is_cancel_register_key", false));

		welcome = Robolectric.buildActivity(GuideWelcomeActivity.class).setup().get();
		tap(welcome.findViewById(R.id.tv_right));
		assertEquals(GuideRalvotoIdActivity.class.getName(), started(welcome));
		assertTrue(welcome.isFinishing());
	}

	/** On the sign-in screen of the first run's guide, Next turns on when the e-mail is typed last, and off when it is cleared. */
	@Test
	public void signInNextTurnsOnWithTheEmailTypedLast() throws Exception {
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		Intent guide = waitForStarted(home);
		assertEquals(GuideWelcomeActivity.class.getName(), guide.getComponent().getClassName());
		GuideWelcomeActivity welcome = Robolectric.buildActivity(GuideWelcomeActivity.class, guide).setup().get();
		tapOnScreen(welcome.findViewById(R.id.tv_right));
		GuideRalvotoIdActivity signIn = Robolectric.buildActivity(GuideRalvotoIdActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		View next = signIn.findViewById(R.id.tv_right);
		tapOnScreen(signIn.passwordView);
		signIn.passwordView.setText("secret1");
		tapOnScreen(signIn.emailView);
		signIn.emailView.setText(newEmail());
		frame();
		assertTrue(next.isEnabled());
		signIn.emailView.setText("");
		frame();
		assertFalse(next.isEnabled());
	}

	/** A registered ID logs in and goes on to my number; a wrong password is refused. */
	@Test
	public void registerThenLogIn() throws Exception {
		String email = newEmail();
		register(email, "secret1");
		assertEquals(email, MessageUtils2.getAccountCredentials(MmsApp.getInstance())[0]);
		clickDialogButton(MmsApp.getInstance().getString(R.string.em_yes));
		assertEquals(MyNumberActivity.class.getName(), shadowOf(MmsApp.getInstance()).getNextStartedActivity()
				.getComponent().getClassName());

		GuideRalvotoIdActivity wrong = Robolectric.buildActivity(GuideRalvotoIdActivity.class).setup().get();
		wrong.emailView.setText(email);
		wrong.passwordView.setText("secret2");
		wrong.findViewById(R.id.tv_right).performClick();
		final Dialog before = ShadowDialog.getLatestDialog();
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(ShadowDialog.getLatestDialog() != before);
			}
		});
		assertNull(shadowOf(wrong).getNextStartedActivity());

		// The sign-in form: the e-mail and password fields take typing, Next reads its word beside the
		// title, and the register and forgot-password rows are finger size.
		GuideRalvotoIdActivity login = Robolectric.buildActivity(GuideRalvotoIdActivity.class).setup().get();
		frame();
		View title = login.findViewById(R.id.title_textview);
		oneRow(title, login.findViewById(R.id.tv_left), title, login.findViewById(R.id.tv_right));
		assertEquals(login.getString(R.string.em_next), ((TextView) login.findViewById(R.id.tv_right)).getText().toString());
		for (TextView field : new TextView[] { login.emailView, login.passwordView }) {
			assertTrue(field instanceof EditText && field.onCheckIsTextEditor() && field.getWidth() > 200 && field.getHeight() >= 40);
		}
		assertTrue(at(login.passwordView)[1] > at(login.emailView)[1]);
		View forgot = login.findViewById(R.id.ll_forget_password);
		assertTrue(forgot.getHeight() >= 40 && textOf(forgot).trim().length() > 0);
		tapOnScreen(login.findViewById(R.id.ll_forget_password));
		assertTrue(shadowOf(login).getNextStartedActivity().getDataString().contains("/tools/register.php?clientID="));
		login.emailView.setText(email.toUpperCase());
		login.passwordView.setText("secret1");
		tap(login.findViewById(R.id.tv_right));
		Intent next = waitForStarted(login);
		assertEquals(MyNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("guide", next.getStringExtra("type"));
		assertEquals(email, next.getStringExtra("email"));
	}

	/**
	 * The own profile in a community, as the first visit opens it: each field beside its label, the
	 * switches on screen, and a tap on the sex row opens the wheel between it and the age row. Opened
	 * from the room's Me row, Edit turns the form editable and Save shows; Save shows it read-only again.
	 */
	@Test
	public void ownProfileShowsLabelledFieldsAndSave() throws Exception {
		Intent first = new Intent().putExtra("mucJid", "en-other-n-999-00-me@chatroom.xmpp.example")
				.putExtra("room_id", 5L).putExtra("nick_id", "n1");
		PersonalInfoActivity join = Robolectric.buildActivity(PersonalInfoActivity.class, first).setup().get();
		frame();
		int[][] labelled = { { R.id.sex_title, R.id.sex_edit_value }, { R.id.age_title, R.id.age_eidt_value },
				{ R.id.publish_message_text, R.id.publish_message_toggle }, { R.id.show_message_text, R.id.show_message_toggle },
				{ R.id.subscription_message_text, R.id.subscription_message_toggle } };
		for (int[] pair : labelled) {
			View label = join.findViewById(pair[0]);
			assertTrue(((TextView) label).getText().length() > 0);
			View field = join.findViewById(pair[1]);
			oneRow((View) field.getParent(), label, field);
			assertTrue(((View) field.getParent()).getHeight() >= 30 && (field instanceof TextView || field.getHeight() >= 24));
		}
		assertTrue(((TextView) join.findViewById(R.id.nickname)).getHint().length() > 0);
		View wheel = join.findViewById(R.id.sex_wheelview);
		tapOnScreen(join.findViewById(R.id.personal_sex_edit_layout));
		assertTrue(wheel.isShown() && wheel.getHeight() > 100);
		assertTrue(at(wheel)[1] >= at(join.findViewById(R.id.personal_sex_edit_layout))[1] + join.findViewById(R.id.personal_sex_edit_layout).getHeight());
		assertTrue(at(join.findViewById(R.id.age_eidt_value))[1] >= at(wheel)[1] + wheel.getHeight());

		// The room's Me row opens the profile for editing; the service has none stored for a member who
		// joined with the default values, so the phone's own one shows.
		final PersonalInfoActivity edit = Robolectric.buildActivity(PersonalInfoActivity.class,
				new Intent(first).putExtra("edit", true)).setup().get();
		final TextView right = (TextView) edit.findViewById(R.id.buttonRight);
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(right.isShown() && edit.getString(R.string.em_edit).equals(right.getText().toString()));
			}
		});
		assertTrue(((TextView) edit.findViewById(R.id.tv_nickname)).getText().length() > 0);
		assertTrue(edit.findViewById(R.id.tv_nickname).isShown() && !edit.findViewById(R.id.nickname).isShown());
		tap(right);
		assertEquals(edit.getString(R.string.em_save), right.getText().toString());
		assertTrue(right.isShown() && right.getWidth() > 0 && edit.findViewById(R.id.nickname).isShown());
		// Saved under the user's ID, the page reads the new name read-only, its switches fixed, until Edit is tapped again.
		MessageStatusWriter.putString(edit, "ralvoto_email_key", "tester1");
		((EditText) edit.findViewById(R.id.nickname)).setText("Tess");
		// An age of spaces only, or one too large for a number, keeps the age typed before it.
		for (String age : new String[] { "30", "  ", "99999999999" }) {
			((EditText) edit.findViewById(R.id.age_eidt_value)).setText(age);
		}
		tap(right);
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(edit.getString(R.string.em_edit).equals(right.getText().toString()));
			}
		});
		frame();
		assertTrue(edit.findViewById(R.id.tv_nickname).isShown() && !edit.findViewById(R.id.nickname).isShown());
		assertEquals("Tess", ((TextView) edit.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("30", ((TextView) edit.findViewById(R.id.age_value)).getText().toString());
		assertFalse(edit.findViewById(R.id.show_message_toggle).isEnabled());
	}

	/** The own card, opened from the Me tab's head row, in edit mode with the name "Tess" typed. */
	private MePageActivity ownCardEdited() throws Exception {
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		tapOnScreen(home.getTabWidget().getChildTabViewAt(4));
		MePageSettingActivity page = (MePageSettingActivity) home.getCurrentActivity();
		while (started(page) != null) {
			// the first run's guide, started by the home
		}
		tapOnScreen(page.findViewById(R.id.settings_head_layout));
		MePageActivity card = Robolectric.buildActivity(MePageActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		tapOnScreen(card.findViewById(R.id.buttonRight));
		tapOnScreen(card.findViewById(R.id.add_edit_name));
		((EditText) card.findViewById(R.id.add_edit_name)).setText("Tess");
		return card;
	}

	/**
	 * The own card from the Me tab's head row: a number and an e-mail added while editing read on the
	 * card once saved, and when it is opened again.
	 */
	@Test
	public void ownCardKeepsAddedNumberAndEmail() throws Exception {
		MePageActivity card = ownCardEdited();
		Intent open = card.getIntent();
		View screen = card.getWindow().getDecorView();
		String[][] added = { { card.getString(R.string.ed_add_new_phone), "5551234567" },
				{ card.getString(R.string.ed_add_new_email), "tess@mail.example" } };
		for (String[] row : added) {
			tapOnScreen(shown(screen, row[0]));
			((EditText) screen.findFocus()).setText(row[1]);
		}
		tapOnScreen(card.findViewById(R.id.buttonRight));
		MePageActivity again = Robolectric.buildActivity(MePageActivity.class, open).setup().get();
		for (MePageActivity shownCard : new MePageActivity[] { card, again }) {
			frame();
			for (String[] row : added) {
				View value = shown(shownCard.getWindow().getDecorView(), row[1]);
				assertTrue(row[1], value != null && value.isShown() && !(value instanceof EditText));
			}
		}
	}

	/**
	 * A number of a type that the card's type list lacks (here "other", 7) keeps its type when the own
	 * card is opened for editing and saved with no change.
	 */
	@Test
	public void ownCardKeepsNumberTypeWhenSavedUnchanged() throws Exception {
		MePageActivity card = ownCardEdited();
		Intent open = card.getIntent();
		View screen = card.getWindow().getDecorView();
		tapOnScreen(shown(screen, card.getString(R.string.ed_add_new_phone)));
		((EditText) screen.findFocus()).setText("5551234567");
		tapOnScreen(card.findViewById(R.id.buttonRight));
		ContentResolver resolver = card.getContentResolver();
		String phone = "mimetype='vnd.android.cursor.item/phone_v2'";
		ContentValues other = new ContentValues();
		other.put("data2", "7");
		assertEquals(1, resolver.update(org.ralvoto.messages.provider.MessagesProvider.messagesAddressUri, other, phone, null));

		MePageActivity again = Robolectric.buildActivity(MePageActivity.class, open).setup().get();
		tapOnScreen(again.findViewById(R.id.buttonRight));
		frame();
		tapOnScreen(again.findViewById(R.id.buttonRight));
		android.database.Cursor type = resolver.query(org.ralvoto.messages.provider.MessagesProvider.messagesAddressUri,
				new String[] { "data2" }, phone, null, null);
		assertTrue(type.moveToFirst());
		assertEquals("7", type.getString(0));
		type.close();
	}

	/**
	 * The Me tab's Account row reads the e-message login as it is: "Logged in" when the tab
	 * is opened signed in, and, while it is open, the error when a login (as the sign-in screen makes
	 * it) ends on a wrong password, and "Logged in" again when one ends on the right password.
	 */
	@Test
	public void accountRowReadsTheLogin() throws Exception {
		Application app = MmsApp.getInstance();
		ServiceController<RalvotoXMPPService> xmpp = CommunityTestBase.emessagesAsTester1(app);
		try {
			MePageSettingActivity page = meTabLoggedIn();
			String[] passwords = { "wrongpw", "tester1pw" };
			int[] reads = { R.string.em_login_error_status, R.string.em_logged_in };
			for (int i = 0; i < passwords.length; i++) {
				final String password = passwords[i];
				new Thread(new Runnable() {
					public void run() {
						try {
							MmsApp.getXmppScript().login("tester1", password, null, false);
						} catch (RemoteException e) {
						}
					}
				}).start();
				accountRowReads(page, reads[i]);
			}
		} finally {
			CommunityTestBase.endXmpp(app, xmpp);
		}
	}

	/**
	 * With no ID stored (Cancel, then Skip on the first run's sign-in), the Me tab's
	 * Account row reads "Not signed in" once the tab has loaded the login state, not "Signing in…".
	 */
	@Test
	public void accountRowReadsNotSignedInWithNoIdStored() throws Exception {
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		GuideWelcomeActivity welcome = Robolectric.buildActivity(GuideWelcomeActivity.class, waitForStarted(home)).setup().get();
		tapOnScreen(welcome.findViewById(R.id.tv_right));
		GuideRalvotoIdActivity signIn = Robolectric.buildActivity(GuideRalvotoIdActivity.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		tapOnScreen(signIn.findViewById(R.id.tv_left));
		tap(findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), signIn.getString(R.string.em_cancel_activate_yes)));
		tapOnScreen(home.getTabWidget().getChildTabViewAt(4));
		MePageSettingActivity page = (MePageSettingActivity) home.getCurrentActivity();
		accountRowReads(page, R.string.em_login_none_status);
	}

	/**
	 * Signed in, the Me tab's Account row, tapped, opens the e-message settings, whose ID
	 * row reads the ID, not "Signing in…" for good.
	 */
	@Test
	public void eMessageSettingsFromTheMeTabReadTheId() throws Exception {
		Application app = MmsApp.getInstance();
		ServiceController<RalvotoXMPPService> xmpp = CommunityTestBase.emessagesAsTester1(app);
		try {
			MePageSettingActivity page = meTabLoggedIn();
			tapOnScreen(page.listContainer.getListView().getChildAt(1));
			EMessageSettingActivity settings = Robolectric.buildActivity(EMessageSettingActivity.class, waitForStarted(page)).setup().get();
			ListView id = listOf(settings, "ralvoto_id");
			String wanted = MessageUtils2.getAccountCredentials(app)[0];
			frame();
			for (int i = 0; i < 100 && !textOf(id.getChildAt(0)).contains(wanted); i++) {
				Thread.sleep(100);
				frame();
			}
			assertTrue(textOf(id.getChildAt(0)), textOf(id.getChildAt(0)).contains(wanted));
		} finally {
			CommunityTestBase.endXmpp(app, xmpp);
		}
	}

	/** The home started and its Me tab tapped; the page once its Account row reads "Logged in". */
	private static MePageSettingActivity meTabLoggedIn() throws Exception {
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		tapOnScreen(home.getTabWidget().getChildTabViewAt(4));
		MePageSettingActivity page = (MePageSettingActivity) home.getCurrentActivity();
		accountRowReads(page, R.string.em_logged_in);
		return page;
	}

	/**
	 * Waits until the Me page's Account row reads the text on screen, 30 s at most: a login waits up
	 * to 30 s for the server's reply.
	 */
	private static void accountRowReads(MePageSettingActivity page, int text) throws Exception {
		String wanted = page.getString(text);
		frame();
		for (int i = 0; i < 300 && !textOf(page.listContainer.getListView().getChildAt(1)).contains(wanted); i++) {
			Thread.sleep(100);
			frame();
		}
		assertTrue(wanted, textOf(page.listContainer.getListView().getChildAt(1)).contains(wanted));
	}

	/** The first view under root reading the text, or null. */
	private static View shown(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	/** In the guide, a number too short is refused; a good one is bound and the guide goes on. */
	@Test
	public void myNumberIsCheckedAndBound() throws Exception {
		String email = newEmail();
		register(email, "secret1");
		Intent intent = new Intent().putExtra("type", "guide").putExtra("email", email).putExtra("pass", "secret1");
		final MyNumberActivity activity = Robolectric.buildActivity(MyNumberActivity.class, intent).setup().get();
		activity.numberInput.setText("12");
		activity.saveView.performClick();
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(activity.numberInput.getText().length() == 0);
			}
		});
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.numberInput.setText("5551234567");
		activity.saveView.performClick();
		Intent next = waitForStarted(activity);
		assertEquals(GuideShareAppActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("+" + MyNumberActivity.dialingCode + "5551234567", MessageUtils2.getMyNumber(activity));
	}

	/** Invited contacts get an SMS with the app's link; the guide then says thanks. */
	@Test
	public void shareSendsInvitesThenThanks() throws Exception {
		ContentResolver resolver = MmsApp.getInstance().getContentResolver();
		ContentValues raw = new ContentValues();
		long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		ContentValues phone = new ContentValues();
		phone.put("raw_contact_id", Long.valueOf(rawId));
		phone.put("mimetype", "vnd.android.cursor.item/phone_v2");
		phone.put("data1", "5550001111");
		resolver.insert(ContactsContract.Data.CONTENT_URI, phone);

		Intent intent = new Intent().putExtra("type", "mynumber");
		final GuideShareAppActivity share = Robolectric.buildActivity(GuideShareAppActivity.class, intent).setup().get();
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(share.items.size() == 1);
			}
		});
		ListView list = (ListView) share.findViewById(R.id.listView);
		frame();
		// The contact's row: name, number and tick circle in one line; a tap ticks it and Skip turns Send.
		View row = list.getChildAt(0);
		oneRow(row, row.findViewById(R.id.name_itemText), row.findViewById(R.id.num_itemText), row.findViewById(R.id.select_itemText));
		View title = share.findViewById(R.id.title_textview);
		oneRow(title, share.findViewById(R.id.tv_left), title, share.rightButton);
		tap(row);
		assertEquals(share.getString(R.string.em_send), share.rightButton.getText().toString());
		assertTrue(share.rightButton.getWidth() >= 40 && share.rightButton.getHeight() >= 40);
		share.smsText.setText("Try it");
		tap(share.rightButton);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550001111", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("Try it[ http://share.example/"));
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(GuideThanksActivity.class.getName(), next.getComponent().getClassName());
		// The thanks screen closes the guide on a tap of Close beside its title.
		GuideThanksActivity thanks = Robolectric.buildActivity(GuideThanksActivity.class, next).setup().get();
		frame();
		View thanksTitle = thanks.findViewById(R.id.title_textview);
		oneRow(thanksTitle, thanks.findViewById(R.id.tv_left), thanksTitle);
		tap(thanks.findViewById(R.id.tv_left));
		assertTrue(thanks.isFinishing());
	}

	/** The thanks screen, opened by Skip on the guide's share screen, has its title centred on its bar. */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
	public void thanksTitleIsCentredOnItsBar() throws Exception {
		GuideShareAppActivity share = Robolectric.buildActivity(GuideShareAppActivity.class,
				new Intent().putExtra("type", "mynumber")).setup().get();
		frame();
		tap(share.rightButton);
		GuideThanksActivity thanks = Robolectric.buildActivity(GuideThanksActivity.class, waitForStarted(share)).setup().get();
		frame();
		TextView title = (TextView) thanks.findViewById(R.id.title_textview);
		View bar = (View) title.getParent();
		// its text fits and is centred in its view
		assertEquals(thanks.getString(R.string.em_congratulations), title.getText().toString());
		assertTrue(title.getPaint().measureText(title.getText().toString()) <= title.getWidth());
		float middle = at(title)[0] + title.getWidth() / 2f;
		assertEquals(at(bar)[0] + bar.getWidth() / 2f, middle, 2);
	}

	/** Back on the thanks screen opens the share screen again, which stays open once the thanks screen is gone. */
	@Test
	public void thanksBackLeavesTheShareScreenOpen() throws Exception {
		GuideShareAppActivity first = Robolectric.buildActivity(GuideShareAppActivity.class,
				new Intent().putExtra("type", "mynumber")).setup().get();
		tap(first.rightButton);
		ActivityController<GuideThanksActivity> thanks = Robolectric.buildActivity(GuideThanksActivity.class,
				waitForStarted(first)).setup();
		thanks.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = waitForStarted(thanks.get());
		assertEquals(GuideShareAppActivity.class.getName(), next.getComponent().getClassName());
		thanks.pause();
		GuideShareAppActivity share = Robolectric.buildActivity(GuideShareAppActivity.class, next).setup().get();
		thanks.stop().destroy();
		assertFalse(share.isFinishing());
	}

	/** The ID screen opened from the settings: Next with no network shows the error, not the loading dialog too. */
	@Test
	public void settingLoginWithoutNetworkLeavesNoLoadingDialog() throws Exception {
		GuideRalvotoIdActivity activity = Robolectric.buildActivity(GuideRalvotoIdActivity.class,
				new Intent().putExtra("type", "setting")).setup().get();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity.emailView.setText(newEmail());
		activity.passwordView.setText("secret1");
		activity.emailView.requestFocus();
		activity.findViewById(R.id.tv_right).performClick();
		assertFalse(activity.loadingDialog.isShowing());
	}

	/** E-message settings show the account state and open the ID, number and file screens. */
	@Test
	public void eMessageSettingsShowStateAndOpenScreens() throws Exception {
		EMessageSettingActivity settings = Robolectric.buildActivity(EMessageSettingActivity.class).setup().get();
		String none = settings.getString(R.string.em_login_none_status);
		ListView id = listOf(settings, "ralvoto_id");
		String row = textOf(id.getAdapter().getView(0, null, id));
		assertTrue(row, row.contains(none));
		id.performItemClick(id, 0, 0);
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(GuideRalvotoIdActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("setting", next.getStringExtra("type"));
		ListView number = listOf(settings, "my_number");
		number.performItemClick(number, 0, 0);
		Intent mine = shadowOf(settings).getNextStartedActivity();
		assertEquals(MyNumberActivity.class.getName(), mine.getComponent().getClassName());
		// The number screen's title and buttons read what they are.
		MyNumberActivity screen = Robolectric.buildActivity(MyNumberActivity.class, mine).setup().get();
		assertEquals(screen.getString(R.string.em_phone_number) + "\n", textOf(screen.findViewById(R.id.title_textview)));
		assertEquals(screen.getString(R.string.em_cancel) + "\n", textOf(screen.findViewById(R.id.tv_cancel)));
		assertEquals(screen.getString(R.string.em_save) + "\n", textOf(screen.saveView));
		assertTrue(screen.saveView.getHeight() >= 40 && screen.findViewById(R.id.tv_cancel).getWidth() >= 40);
		// Clear-all reads its word, the twelve keys lie on screen in three columns with their
		// digits or word, and a tap on a key types its digit.
		assertEquals(screen.getString(R.string.em_clear_all) + "\n", textOf(screen.findViewById(R.id.tv_delete_all)));
		int[] keys = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight,
				R.id.nine, R.id.add, R.id.zero, R.id.delete };
		String[] words = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "+", "0", screen.getString(R.string.em_btn_delete) };
		int[] first = new int[2];
		screen.findViewById(R.id.one).getLocationInWindow(first);
		for (int i = 0; i < keys.length; i++) {
			View key = screen.findViewById(keys[i]);
			Rect shown = new Rect();
			assertTrue(key.getGlobalVisibleRect(shown) && shown.width() > 0 && shown.height() > 0);
			assertEquals(words[i] + "\n", textOf((View) key.getParent()));
			int[] at = new int[2];
			key.getLocationInWindow(at);
			assertEquals(i % 3 == 0, at[0] == first[0]);
			assertEquals(i < 3, at[1] == first[1]);
		}
		String before = screen.numberInput.getText().toString();
		int[] at = new int[2];
		tap(screen.findViewById(R.id.five));
		assertEquals(before + "5", screen.numberInput.getText().toString());
		// A tap on the code row opens the country list; a picked country closes it and its code shows.
		tap(screen.findViewById(R.id.ll_choice_code));
		ListView countries = (ListView) screen.dialCodePopup.getContentView().findViewById(R.id.listview_dialcode);
		View country = countries.getChildAt(1);
		Rect shown = new Rect();
		assertTrue(country.getGlobalVisibleRect(shown) && shown.height() > 0 && countries.getChildCount() > 3);
		countries.getLocationOnScreen(at);
		assertTrue(at[1] + countries.getHeight() <= screen.getWindow().getDecorView().getHeight());
		String code = ((TextView) country.findViewById(R.id.dial_itemText)).getText().toString().trim();
		assertNotEquals(code, screen.dialingCodeView.getHint().toString());
		tap(country);
		assertFalse(screen.dialCodePopup.isShowing());
		assertEquals(code, screen.dialingCodeView.getHint().toString());
		ListView files = listOf(settings, "receive_online_files_id");
		files.performItemClick(files, 0, 0);
		assertEquals(ReceiveOnlineFileChioceActivity.class.getName(), started(settings));
	}

	/** A touch on the view's centre, down and up, through its window. */
	private static void tap(View view) {
		org.ralvoto.messages.ConversationListTest.tap(view);
	}

	/** The settings list whose first row has the key. */
	private static ListView listOf(Activity activity, String key) {
		List<ListView> lists = new ArrayList<ListView>();
		collectLists(activity.getWindow().getDecorView(), lists);
		for (ListView list : lists) {
			Object row = list.getAdapter().getItem(0);
			if (row instanceof SettingInfo && key.equals(((SettingInfo) row).getId())) {
				return list;
			}
		}
		throw new AssertionError("no list " + key);
	}

	private static void collectLists(View view, List<ListView> lists) {
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectLists(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	static String textOf(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString() + "\n";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(textOf(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	/** Coins come from the account's profile (none bought here); buying only opens the vendor page. */
	@Test
	public void coinsShowProfileAndBuyingOpensTheVendor() throws Exception {
		String email = newEmail();
		register(email, "secret1");
		final MyCoinsSettingActivity coins = Robolectric.buildActivity(MyCoinsSettingActivity.class).setup().get();
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(coins.coinsInfo != null);
			}
		});
		assertEquals(0, coins.totalCoins);
		ListView buyRow = listOf(coins, "buy_coins");
		buyRow.performItemClick(buyRow, 0, 0);
		Intent buy = shadowOf(coins).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertTrue(buy.getDataString().contains("/index.php/tools/register.php?clientID="));
		assertEquals(0, coins.totalCoins);
	}
}
