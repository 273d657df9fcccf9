package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.MmsApp;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.contact.MessageItem;
import org.ralvoto.messages.provider.MessageStatusWriter;
import org.ralvoto.messages.provider.RalvotoContactsInfoProvider;
import org.ralvoto.messages.transaction.ems.ScanningContactsService;
import org.ralvoto.messages.util.ContactHelper;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.vacard.VCardService;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages7.R;
import org.ralvoto.standin.StandInServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The Contacts tab, one contact's page, choosing contacts, scanning for e-message users, vCards. */
@RunWith(AppTestRunner.class)
public class ContactsJobsTest {

	private ContentResolver resolver;
	private long alice;
	private long bob;

	@Before
	public void setUp() {
		PhoneStores.register();
		// A new app process: no stored values of an earlier test.
		MessageStatusWriter.init();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		alice = addContact("Alice", "Smith", "5551234", 1);
		bob = addContact("Bob", "Jones", "5559876", 0);
	}

	private long addContact(String given, String family, String phone, int starred) {
		return addContact(given, family, phone, null, starred);
	}

	private long addContact(String given, String family, String phone, String mail, int starred) {
		ContentValues raw = new ContentValues();
		raw.put("starred", Integer.valueOf(starred));
		long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
		ContentValues name = new ContentValues();
		name.put("raw_contact_id", Long.valueOf(rawId));
		name.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		name.put("data1", given + " " + family);
		name.put("data2", given);
		name.put("data3", family);
		resolver.insert(ContactsContract.Data.CONTENT_URI, name);
		ContentValues number = new ContentValues();
		number.put("raw_contact_id", Long.valueOf(rawId));
		number.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		number.put("data1", phone);
		number.put("data2", Integer.valueOf(2));
		resolver.insert(ContactsContract.Data.CONTENT_URI, number);
		if (mail != null) {
			ContentValues email = new ContentValues();
			email.put("raw_contact_id", Long.valueOf(rawId));
			email.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			email.put("data1", mail);
			resolver.insert(ContactsContract.Data.CONTENT_URI, email);
		}
		return contactOfName(given + " " + family);
	}

	private long contactOfName(String name) {
		Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id" },
				"display_name = ?", new String[] { name }, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	/** Runs posted work until the condition holds (work done on other threads included), 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call().booleanValue()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private ContactsActivity startContacts(Intent intent) throws Exception {
		final ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(activity.allContacts != null && activity.pinnedAdapter != null);
			}
		});
		return activity;
	}

	/** The tab lists favorites first then by letter, searches by letters and digits, opens a contact. */
	@Test
	public void contactsTabListsSearchesAndOpensContact() throws Exception {
		ContactsActivity activity = startContacts(new Intent());
		List<MessageItem> all = activity.allContacts;
		assertEquals(3, all.size());
		assertEquals("\u2605", all.get(0).alpha);
		assertEquals("Alice Smith", all.get(0).name);
		assertEquals("A", all.get(1).alpha);
		assertEquals("B", all.get(2).alpha);
		assertEquals(activity.getString(R.string.ed_footer_count, Integer.valueOf(2)),
				activity.countText.getText().toString());

		TextView search = (TextView) activity.findViewById(R.id.search_edit);
		search.performClick();
		search.setText("bo");
		assertEquals(1, activity.searchResults.size());
		assertEquals("Bob Jones", activity.searchResults.get(0).name);
		search.setText("555987");
		assertEquals(1, activity.searchResults.size());
		assertEquals("Bob Jones", activity.searchResults.get(0).name);
		search.setText("zzz");
		assertEquals(View.VISIBLE, activity.searchNoneText.getVisibility());
		assertEquals(activity.getString(R.string.ed_search_no_results), activity.searchNoneText.getText().toString());
		activity.findViewById(R.id.search_cancel_btn).performClick();
		assertEquals(View.VISIBLE, activity.sectionListView.getVisibility());

		ListView list = activity.sectionListView;
		list.performItemClick(list, 2, 2);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(bob), opened.getStringExtra("CONTACT_ID"));
	}

	/** The last contact, alone under its letter, is in that letter's section, as its pinned header shows. */
	@Test
	public void lastContactAloneUnderItsLetterHasItsSection() throws Exception {
		ContactsActivity activity = startContacts(new Intent());
		assertEquals(2, activity.pinnedAdapter.getSectionForPosition(2));
		assertEquals("B", activity.pinnedAdapter.getSections()[2]);
	}

	/** The home's Contacts tab shows a contact added while the user was on another tab or screen. */
	@Test
	public void contactsTabShowsContactsAddedMeanwhile() throws Exception {
		ActivityController<MessageActivity> home = Robolectric.buildActivity(MessageActivity.class).setup();
		home.get().getTabHost().setCurrentTab(2);
		final ContactsActivity tab = (ContactsActivity) home.get().getCurrentActivity();
		home.get().getTabHost().setCurrentTab(0);
		addContact("Carol", "White", "5550001", 0);
		home.get().getTabHost().setCurrentTab(2);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(tab.allContacts != null && tab.allContacts.size() == 4);
			}
		});
		home.pause().stop();
		addContact("Dan", "Green", "5550002", 0);
		home.restart().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(tab.allContacts.size() == 5);
			}
		});
	}

	/** The tab shows its title and search field above several rows, the letter bar to their right; typed search results take the list's place. */
	@Test
	public void contactsTabLaysOutListSearchAndLetters() throws Exception {
		addContact("Amy", "Stone", "5550001", 0);
		addContact("Bella", "Cole", "5550002", 0);
		addContact("Ben", "Fox", "5550003", 0);
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		home.getTabHost().setCurrentTab(2);
		final ContactsActivity tab = (ContactsActivity) home.getCurrentActivity();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(tab.pinnedAdapter != null && tab.sectionListView.getChildCount() > 4);
			}
		});
		View content = tab.findViewById(R.id.content_layout);
		View search = tab.findViewById(R.id.search_edit);
		View letters = tab.findViewById(R.id.myView);
		assertEquals(tab.getString(R.string.em_contacts), ((TextView) tab.findViewById(R.id.title_text)).getText().toString());
		assertEquals(tab.getString(R.string.em_general_new), ((TextView) tab.findViewById(R.id.addBtn)).getText().toString());
		assertTrue(screenY(search) < screenY(content) && screenY(search) < content.getHeight() / 2);
		assertTrue(letters.getWidth() < content.getWidth() / 8 && letters.getHeight() == content.getHeight());
		assertEquals(content.getWidth(), letters.getRight());
		assertEquals(letters.getLeft(), tab.sectionListView.getRight());
		assertTrue(tab.sectionListView.getChildAt(3).getBottom() <= content.getHeight());

		search.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) search).setText("bo");
		shadowOf(Looper.getMainLooper()).idle();
		ListView results = tab.searchListView;
		assertEquals(View.GONE, tab.sectionListView.getVisibility());
		assertTrue(results.isShown() && results.getHeight() == content.getHeight());
		assertEquals("Bob Jones", ((TextView) results.getChildAt(0).findViewById(R.id.search_name)).getText().toString());
		// The clear button shows its mark while there is text to clear.
		assertTrue(tab.searchClearButton.isShown() && tab.searchClearButton.getDrawable() != null);
	}

	private static void tap(View view) {
		org.ralvoto.messages.ConversationListTest.tap(view);
	}

	static int screenY(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}

	/** Picked from compose, a tap hands the contact back. */
	@Test
	public void pickUpReturnsTheTappedContact() throws Exception {
		ContactsActivity activity = startContacts(new Intent(ContactsActivity.CONTACT_PICK_UP_ACTION));
		assertEquals(View.VISIBLE, activity.cancelButton.getVisibility());
		activity.sectionListView.performItemClick(activity.sectionListView, 1, 1);
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(String.valueOf(alice), shadow.getResultIntent().getStringExtra("contact_id"));
	}

	/** A contact's page shows it, saves its edited name and company, and deletes it; a new contact typed in is saved. */
	@Test
	public void contactPageShowsAndSavesContacts() throws Exception {
		Intent open = new Intent().putExtra("CONTACT_ID", String.valueOf(alice));
		final ContactDetailActivity shown = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(shown.contact != null);
			}
		});
		assertEquals(shown.getString(R.string.em_contact), ((TextView) shown.findViewById(R.id.title)).getText().toString());
		String page = MePageJobsTest.textOf(shown.findViewById(R.id.detail_content_layout));
		assertTrue(page, page.contains("5551234"));
		assertEquals("Alice", ((TextView) shown.findViewById(R.id.add_edit_given_name)).getText().toString());
		assertEquals("Alice Smith", ((TextView) shown.findViewById(R.id.tv_name)).getText().toString());
		// The photo (a plain disc until one is chosen) heads the page, the name beside it; the number's message and call marks are each a finger wide.
		ImageView photo = (ImageView) shown.findViewById(R.id.photo);
		assertTrue(photo.getDrawable() != null);
		MePageJobsTest.oneRow(shown.findViewById(R.id.photo_layout), photo, shown.findViewById(R.id.tv_name));
		View sms = shown.findViewById(R.id.sms_layout);
		View call = shown.findViewById(R.id.phone_layout);
		MePageJobsTest.oneRow(sms, sms, call);
		assertTrue(Math.min(sms.getWidth(), call.getHeight()) >= 40 * shown.getResources().getDisplayMetrics().density);
		tap(shown.findViewById(R.id.buttonRight));
		// Editing, each name field tells what it takes.
		int[][] fields = { { R.id.add_edit_given_name, R.string.ed_hint_given_name }, { R.id.add_edit_family_name, R.string.ed_hint_family_name },
				{ R.id.add_edit_company_name, R.string.ed_hint_company } };
		for (int[] field : fields) {
			assertEquals(shown.getString(field[1]), String.valueOf(((TextView) shown.findViewById(field[0])).getHint()));
		}
		// Editing, the number stands in its field beside its type, across the page; a tap on "Add new phone" adds a field to type in.
		ViewGroup phones = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.detail_content_layout)).getChildAt(0);
		View number = phones.getChildAt(0).findViewById(R.id.et_item_text);
		View type = phones.getChildAt(0).findViewById(R.id.spinner_type);
		assertEquals("5551234", ((TextView) number).getText().toString());
		assertTrue(number.getWidth() > phones.getWidth() / 3 && type.getRight() <= number.getLeft()
				&& screenY(type) < screenY(number) + number.getHeight() && screenY(number) < screenY(type) + type.getHeight());
		assertEquals(shown.getString(R.string.ed_add_more_phone_num), MePageJobsTest.textOf(type).trim());
		TextView add = (TextView) phones.getChildAt(1).findViewById(R.id.tv_add_type);
		assertEquals(shown.getString(R.string.ed_add_new_phone), add.getText().toString());
		tap(add);
		View newNumber = phones.getChildAt(1).findViewById(R.id.et_item_text);
		assertTrue(newNumber.isFocused() && newNumber.getWidth() == number.getWidth());
		newNumber.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText("5550007", 1);
		((TextView) shown.findViewById(R.id.add_edit_given_name)).setText("Alicia");
		((TextView) shown.findViewById(R.id.add_edit_company_name)).setText("Acme Tools");
		shown.findViewById(R.id.buttonRight).performClick();
		final TextView company = (TextView) shown.findViewById(R.id.tv_company);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(contactOfName("Alicia Smith") == alice && "Acme Tools".contentEquals(company.getText())
						&& MePageJobsTest.textOf(shown.findViewById(R.id.detail_content_layout)).contains("5550007"));
			}
		});
		shown.findViewById(R.id.btn_del_detail).performClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu, 0, menu.getAdapter().getItemId(0));
		assertEquals(-1, contactOfName("Alicia Smith"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.isFinishing());

		Intent create = new Intent().putExtra("creatnewcontact", true);
		final ContactDetailActivity added = Robolectric.buildActivity(ContactDetailActivity.class, create).setup().get();
		((TextView) added.findViewById(R.id.add_edit_given_name)).setText("Carol");
		((TextView) added.findViewById(R.id.add_edit_family_name)).setText("White");
		added.findViewById(R.id.buttonRight).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(added.isFinishing());
			}
		});
		long carol = contactOfName("Carol White");
		assertTrue(carol > 0);
		assertEquals(String.valueOf(carol), shadowOf(added).getResultIntent().getStringExtra("contact_id"));
	}

	/** A number of a type that the page's type list lacks (here "main", 12) keeps its type when the page is edited and saved unchanged. */
	@Test
	public void contactPageKeepsNumberTypeWhenSavedUnchanged() throws Exception {
		ContentValues main = new ContentValues();
		main.put("data2", Integer.valueOf(12));
		assertEquals(1, resolver.update(ContactsContract.Data.CONTENT_URI, main, "data1 = ?", new String[] { "5551234" }));
		Intent open = new Intent().putExtra("CONTACT_ID", String.valueOf(alice));
		final ContactDetailActivity shown = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(shown.contact != null);
			}
		});
		tap(shown.findViewById(R.id.buttonRight));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		shown.findViewById(R.id.buttonRight).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(!shown.getIsEdit());
			}
		});
		Cursor type = resolver.query(ContactsContract.Data.CONTENT_URI, new String[] { "data2" }, "data1 = ?",
				new String[] { "5551234" }, null);
		assertTrue(type.moveToFirst());
		assertEquals(12, type.getInt(0));
		type.close();
	}

	/** Tapping contacts in the chooser adds them to the silent list and takes them out again. */
	@Test
	public void chooserTogglesContactsOfTheList() throws Exception {
		Intent intent = new Intent().putExtra("type", 0);
		final ContactsChoseActivity activity = Robolectric.buildActivity(ContactsChoseActivity.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(activity.contacts != null);
			}
		});
		assertEquals(2, activity.contacts.size());
		ListView list = (ListView) activity.findViewById(R.id.silent_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		assertEquals(1, MessageUtils.getContactIdsByType(activity, 0).size());
		assertEquals(Long.valueOf(bob), MessageUtils.getContactIdsByType(activity, 0).get(0));
		assertTrue(MessageUtils.getContactIdsByType(activity, 1).isEmpty());
		list.performItemClick(row, 1, 1);
		assertTrue(MessageUtils.getContactIdsByType(activity, 0).isEmpty());
	}

	/** The Me card is exported as a vCard file; opening that file adds its contact to the address book. */
	@Test
	public void vCardExportThenImport() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MePageActivity me = Robolectric.buildActivity(MePageActivity.class).setup().get();
		me.findViewById(R.id.buttonRight).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The card's "Add new phone" row reads as one row; a tap puts a new field above it, not under it.
		ViewGroup phones = (ViewGroup) ((ViewGroup) me.findViewById(R.id.detail_content_layout)).getChildAt(0);
		TextView add = (TextView) phones.getChildAt(phones.getChildCount() - 1).findViewById(R.id.tv_add_type);
		assertEquals(me.getString(R.string.ed_add_new_phone), add.getText().toString());
		assertTrue(add.getHeight() > 0 && add.getWidth() > 0);
		tap(add);
		View field = phones.getChildAt(phones.getChildCount() - 2).findViewById(R.id.et_item_text);
		assertTrue(field.isFocused() && screenY(field) < screenY(add) && field.getWidth() > phones.getWidth() / 3);
		((TextView) me.findViewById(R.id.add_edit_name)).setText("Dora Grey");
		me.findViewById(R.id.buttonRight).performClick();
		me.findViewById(R.id.btn_share).performClick();
		Intent chooser = MePageJobsTest.waitForStarted(me);
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri file = (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM);
		String vcf = new String(Files.readAllBytes(new File(file.getPath()).toPath()), "UTF-8");
		assertTrue(vcf, vcf.contains("Dora Grey"));

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VCardService.class),
				Robolectric.buildService(VCardService.class).create().get().onBind(null));
		final MePageActivity opened = Robolectric.buildActivity(MePageActivity.class,
				new Intent(Intent.ACTION_VIEW, file)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup cards = (ViewGroup) opened.findViewById(R.id.detail_content_layout);
				return Boolean.valueOf(cards.getChildCount() > 0 && cards.getChildAt(0) instanceof TextView
						&& "Dora Grey".equals(((TextView) cards.getChildAt(0)).getText().toString()));
			}
		});
		assertEquals(-1, contactOfName("Dora Grey"));
		opened.findViewById(R.id.buttonRight).performClick();
		assertTrue(contactOfName("Dora Grey") > 0);
		assertTrue(opened.isFinishing());
	}

	/** Logged in to e-message, a scan marks a contact whose e-mail is a Ralvoto ID as starred. */
	@Test
	public void scanStarsContactsWhoUseEMessage() throws Exception {
		StandInServer.start();
		String friend = "f" + System.nanoTime() + "@mail.example";
		MePageJobsTest.register(friend, "secret1");
		// the user registers on a phone of their own, which holds no account yet
		org.ralvoto.messages.provider.MessageStatusWriter.putString(RuntimeEnvironment.getApplication(), "ralvoto_email_key", null);
		MePageJobsTest.register("m" + System.nanoTime() + "@mail.example", "secret1");
		final long dora = addContact("Dora", "Grey", "12", friend, 0);
		final long carl = addContact("Carl", "Brown", "13", "nobody@mail.example", 0);

		Application app = RuntimeEnvironment.getApplication();
		Intent action = new Intent("org.ralvoto.messages.xmpp.RalvotoXMPPAction").setPackage(app.getPackageName());
		ServiceController<RalvotoXMPPService> xmpp = Robolectric.buildService(RalvotoXMPPService.class, action).create();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
				new ComponentName(app, RalvotoXMPPService.class), xmpp.get().onBind(action));
		MmsApp.getInstance().bindXmppAndCheck();
		try {
			waitFor(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return Boolean.valueOf(MmsApp.getXmppScript() != null && MmsApp.getXmppScript().isLoggedIn());
				}
			});
			for (long id : new long[] { dora, carl }) {
				Intent scan = new Intent(app, ScanningContactsService.class).putExtra("contact_id", id);
				Robolectric.buildService(ScanningContactsService.class, scan).create().startCommand(0, 1);
			}
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return Boolean.valueOf(starred(dora) == 1);
				}
			});
			assertEquals(0, starred(carl));
		} finally {
			MmsApp.getXmppScript().disconnect();
		}
	}

	/** The contact of a community that is gone is no longer a favorite; others stay. */
	@Test
	public void goneCommunityContactIsUnstarred() {
		String room = "en-sys-z-999-00-00000000@chatroom.xmpp.example";
		long carol = addContact("Carol", "White", "5554321", 1);
		ContentValues link = new ContentValues();
		link.put("contact_id", Long.valueOf(carol));
		link.put("data1", room);
		resolver.insert(RalvotoContactsInfoProvider.messagesContactsUri, link);
		ContactHelper.cancelFavoriteByRoomJid(RuntimeEnvironment.getApplication(), room);
		assertEquals(0, starred(carol));
		assertEquals(1, starred(alice));
	}

	private int starred(long contact) {
		Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] { "starred" },
				"_id = ?", new String[] { String.valueOf(contact) }, null);
		try {
			return c.moveToFirst() ? c.getInt(0) : -1;
		} finally {
			c.close();
		}
	}
}
