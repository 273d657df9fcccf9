package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.belrotor.ioslikeui.SettingInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.util.HomeSettings;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

/** Jobs 46-52: the Me page, the first-run guide (welcome, Ralvoto ID, my number, share) and coins. */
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

	private static Button findButton(View view, String text) {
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
		activity.findViewById(R.id.ll_register_now).performClick();
		activity.emailView.setText(email);
		activity.passwordView.setText(password);
		activity.verifyPasswordView.setText(password);
		activity.nickNameInput.setText("Tester");
		assertTrue(activity.findViewById(R.id.tv_right).isEnabled());
		activity.findViewById(R.id.tv_right).performClick();
		final String id = email;
		ContactsJobsTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(id.equals(MessageUtils2.getAccountCredentials(activity)[0])
						&& ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			}
		});
	}

	/** Job 46: the Me page rows open their screens; assistant rows need a login first. */
	@Test
	public void mePageRowsOpenTheirScreens() throws Exception {
		MePageSettingActivity page = Robolectric.buildActivity(MePageSettingActivity.class).setup().get();
		page.findViewById(R.id.settings_head_layout).performClick();
		assertEquals(MePageActivity.class.getName(), started(page));
		page.findViewById(R.id.setting_item).performClick();
		assertEquals(SettingActivity.class.getName(), started(page));
		page.findViewById(R.id.setting_item_localfiles).performClick();
		assertEquals(MyLocalFilesActivity.class.getName(), started(page));
		page.findViewById(R.id.setting_item_keyring).performClick();
		assertEquals(MyKeyringActivity.class.getName(), started(page));
		ListView eMessage = page.listContainer.getListView();
		eMessage.performItemClick(eMessage, 0, 0);
		assertEquals(EMessageSettingActivity.class.getName(), started(page));

		page.findViewById(R.id.setting_item_notes).performClick();
		assertNull(started(page));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		page.findViewById(R.id.setting_item_coins).performClick();
		assertNull(started(page));
	}

	/** Job 47: welcome goes on to the Ralvoto ID page, shows the EULA, or skips registration. */
	@Test
	public void welcomeStartsEulaOrSkips() throws Exception {
		GuideWelcomeActivity welcome = Robolectric.buildActivity(GuideWelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.bottom).performClick();
		Intent eula = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, eula.getAction());
		assertTrue(eula.getDataString().endsWith("/index.php/tools/eula.php"));

		welcome.findViewById(R.id.tv_left).performClick();
		clickDialogButton(welcome.getString(R.string.em_cancel_activate_yes));
		assertTrue(MmsApp.registerCancelled);
		assertTrue(HomeSettings.getBoolean2(welcome, "is_cancel_register_key", false));

		welcome = Robolectric.buildActivity(GuideWelcomeActivity.class).setup().get();
		welcome.findViewById(R.id.tv_right).performClick();
		assertEquals(GuideRalvotoIdActivity.class.getName(), started(welcome));
		assertTrue(welcome.isFinishing());
	}

	/** Job 48: a registered ID logs in and goes on to my number; a wrong password is refused. */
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

		GuideRalvotoIdActivity login = Robolectric.buildActivity(GuideRalvotoIdActivity.class).setup().get();
		login.emailView.setText(email.toUpperCase());
		login.passwordView.setText("secret1");
		login.findViewById(R.id.tv_right).performClick();
		Intent next = waitForStarted(login);
		assertEquals(MyNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("guide", next.getStringExtra("type"));
		assertEquals(email, next.getStringExtra("email"));
	}

	/** Job 49: in the guide, a number too short is refused; a good one is bound and the guide goes on. */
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

	/** Job 50: invited contacts get an SMS with the app's link; the guide then says thanks. */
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
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		assertEquals(share.getString(R.string.em_send), share.rightButton.getText().toString());
		share.smsText.setText("Try it");
		share.rightButton.performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("5550001111", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("Try it[ http://share.example/"));
		assertEquals(GuideThanksActivity.class.getName(), started(share));
	}

	/** Job 51: e-message settings show the account state and open the ID, number and file screens. */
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
		// Job 49: clear-all reads its word, the twelve keys lie on screen in three columns with their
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

	/** Job 52: coins come from the account's profile (none bought here); buying only opens the vendor page. */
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
