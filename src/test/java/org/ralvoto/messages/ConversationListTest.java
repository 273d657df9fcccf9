package org.ralvoto.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.activity.FavoritesActivity;
import org.ralvoto.messages.adapter.ConversationListItem;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.provider.ThreadIds;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.ui.ComposeMessageActivity;
import org.ralvoto.messages.voice.Conversation;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Messages tab lists the conversations, filters them by search, deletes and opens them. */
@RunWith(AppTestRunner.class)
public class ConversationListTest {

	private Application app;

	@Before
	public void setUp() {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		app = RuntimeEnvironment.getApplication();
		addContact(app, "Alice Brown", "+15550001111");
		insertSms("+15550001111", "Lunch at noon?");
		insertSms("+15550002222", "Meeting moved to Friday");
		SmsMmsManager.getInstance(app).syncMessages();
	}

	private void insertSms(String address, String body) {
		ContentValues values = new ContentValues();
		values.put("address", address);
		values.put("body", body);
		values.put("type", Integer.valueOf(1));
		app.getContentResolver().insert(Uri.parse("content://sms"), values);
	}

	/** A contact saved in the phone's contacts store with one number. */
	public static void addContact(Application app, String name, String number) {
		long raw = ContentUris.parseId(app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		String[][] rows = { { ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name },
				{ ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, number } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("raw_contact_id", Long.valueOf(raw));
			values.put("mimetype", row[0]);
			values.put("data1", row[1]);
			app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}

	public static List<ConversationListItem> rows(RalvotoMessage screen) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.listView;
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<ConversationListItem> rows = new ArrayList<ConversationListItem>();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof ConversationListItem) {
				rows.add((ConversationListItem) list.getChildAt(i));
			}
		}
		return rows;
	}

	/** A finger's press and lift at the middle of the view, through its window. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
					at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	public static String snippetOf(ConversationListItem row) {
		return ((TextView) row.findViewById(R.id.msg_content)).getText().toString();
	}

	@Test
	public void listSearchDeleteAndOpen() {
		RalvotoMessage screen = Robolectric.buildActivity(RalvotoMessage.class).setup().get();
		List<ConversationListItem> rows = rows(screen);
		assertEquals(2, rows.size());

		// Search finds a thread by its contact's name and by its number too.
		screen.pullDownView.getEditText().setText("alice");
		rows = rows(screen);
		assertEquals(1, rows.size());
		assertEquals("Lunch at noon?", snippetOf(rows.get(0)));
		screen.pullDownView.getEditText().setText("5550002222");
		rows = rows(screen);
		assertEquals(1, rows.size());
		assertEquals("Meeting moved to Friday", snippetOf(rows.get(0)));

		// Search keeps only the thread whose snippet matches.
		screen.pullDownView.getEditText().setText("lunch");
		rows = rows(screen);
		assertEquals(1, rows.size());
		assertEquals("Lunch at noon?", snippetOf(rows.get(0)));
		// The row names the saved contact of its number.
		assertEquals("Alice Brown", ((TextView) rows.get(0).findViewById(R.id.from)).getText().toString());

		// Tapping the row opens its thread in the compose screen.
		ConversationListItem row = rows.get(0);
		long threadId = row.getConversationData().getThreadId();
		screen.listView.performItemClick(row, screen.listView.getPositionForView(row), row.getId());
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(ComposeMessageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(threadId, Long.parseLong(opened.getData().getLastPathSegment()));
		// The thread opens under the contact's name.
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, opened).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Alice Brown", ((TextView) compose.findViewById(R.id.title)).getText().toString());

		// Edit, reveal the row's delete button, delete and confirm: the thread leaves list and stores.
		screen.findViewById(R.id.title_edit_btn).performClick();
		row.findViewById(R.id.img_edit).performClick();
		row.findViewById(R.id.btn_del_detail).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.pullDownView.getEditText().setText("");
		rows = rows(screen);
		assertEquals(1, rows.size());
		assertEquals("Meeting moved to Friday", snippetOf(rows.get(0)));
		Cursor left = app.getContentResolver().query(Uri.parse("content://sms"), null, null, null, null);
		assertEquals(1, left.getCount());
		left.close();
	}

	/** Opened from its tab, the list's search head is one search row, the conversations start right under it;
	 * search filters them until cancelled. */
	@Test
	public void searchHeadIsOneRowAboveTheConversations() {
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		home.getTabHost().setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		RalvotoMessage screen = (RalvotoMessage) home.getCurrentActivity();
		View head = screen.listView.getChildAt(0);
		View field = head.findViewById(R.id.search_edit);
		assertEquals(field.getHeight(), head.findViewById(R.id.search_layout).getHeight());
		assertTrue(head.getHeight() < field.getHeight() * 5 / 4);
		assertEquals(head.getBottom() + screen.listView.getDividerHeight(), screen.listView.getChildAt(1).getTop());
		assertFalse(head.findViewById(R.id.search_cancel_bt).isShown());
		assertFalse(screen.pullDownView.getSearchView().isShown());

		// One finger tap on the head opens search; typing filters the list.
		tap(field);
		assertTrue(screen.pullDownView.getEditText().isShown());
		assertTrue(screen.pullDownView.getEditText().hasFocus());
		screen.pullDownView.getEditText().setText("alice");
		List<ConversationListItem> rows = rows(screen);
		assertEquals(1, rows.size());
		assertEquals("Lunch at noon?", snippetOf(rows.get(0)));
		// The bar's magnifier sits left of the typed text, not over it; the list's own search row is covered.
		View icon = screen.pullDownView.getSearchView().findViewById(R.id.search_img_magnifier);
		int[] iconAt = new int[2];
		int[] textAt = new int[2];
		icon.getLocationInWindow(iconAt);
		screen.pullDownView.getEditText().getLocationInWindow(textAt);
		assertTrue(iconAt[0] + icon.getWidth() <= textAt[0] + screen.pullDownView.getEditText().getCompoundPaddingLeft());
		View cover = head.findViewById(R.id.cover_seach_head_bg);
		assertTrue(cover.isShown() && cover.getHeight() == head.getHeight());
		// Cancel leaves search: its bar goes, and the whole list is back.
		tap(screen.pullDownView.getSearchView().findViewById(R.id.search_cancel_bt));
		assertFalse(screen.pullDownView.getSearchView().isShown());
		assertTrue(rows(screen).size() > 1);
	}

	/** Replies that show in the open thread are read; leaving it, the Messages tab has no unread mark or badge for them. */
	@Test
	public void repliesShownInTheOpenThreadAreRead() throws Exception {
		receiveSms("Are you there?");
		org.robolectric.android.controller.ActivityController<MessageActivity> started = Robolectric.buildActivity(MessageActivity.class).setup();
		MessageActivity home = started.get();
		tap(home.getTabWidget().getChildTabViewAt(1));
		RalvotoMessage tab = (RalvotoMessage) home.getCurrentActivity();
		ConversationListItem row = rows(tab).get(0);
		assertEquals("Are you there?", snippetOf(row));
		long threadId = row.getConversationData().getThreadId();
		tap(row);
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, shadowOf(tab).getNextStartedActivity())
				.setup().windowFocusChanged(true).get();
		started.pause().stop();
		receiveSms("Two minutes");
		receiveSms("I am at the door");
		for (int i = 0; i < 100 && unread(threadId) > 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView history = compose.getHistory();
		View last = history.getChildAt(history.getChildCount() - 1);
		assertEquals("I am at the door", ((TextView) last.findViewById(R.id.text_view)).getText().toString());
		tap(compose.findViewById(R.id.buttonLeft));
		assertTrue(compose.isFinishing());
		started.restart().resume();
		// The badge counts the unread threads: the two of setUp.
		TextView badge = (TextView) home.getTabWidget().getChildTabViewAt(1).findViewById(R.id.message_count_text);
		for (int i = 0; i < 100 && !"2".equals(badge.getText().toString()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(badge.isShown() && "2".equals(badge.getText().toString()));
		row = rows(tab).get(0);
		assertEquals("I am at the door", snippetOf(row));
		assertEquals(View.GONE, row.findViewById(R.id.unread_icon).getVisibility());
		assertEquals(0, unread(threadId));
	}

	private void receiveSms(String text) {
		app.sendOrderedBroadcast(ReceiveSmsTest.smsReceived(text), null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildService(org.ralvoto.messages.transaction.SmsReceiverService.class,
				ReceiveSmsTest.nextStarted(app, org.ralvoto.messages.transaction.SmsReceiverService.class)).create().startCommand(0, 1);
		ReceiveSmsTest.idleThread("SmsReceiverService");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int unread(long threadId) {
		Cursor c = app.getContentResolver().query(Uri.parse("content://sms"), null, "thread_id = ? AND read = 0",
				new String[] { String.valueOf(threadId) }, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/** A row's "favorite" button puts the thread on the Favorites tab's list, which opens it. */
	@Test
	public void favoriteButtonAddsToFavorites() {
		RalvotoMessage screen = Robolectric.buildActivity(RalvotoMessage.class).setup().get();
		List<ConversationListItem> rows = rows(screen);
		ConversationListItem row = rows.get(0);
		String snippet = snippetOf(row);
		long threadId = row.getConversationData().getThreadId();
		screen.findViewById(R.id.title_edit_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.findViewById(R.id.img_edit).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.findViewById(R.id.btn_add_to_favorite).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.elp_notification_edit_text),
				((TextView) favorites.findViewById(R.id.title_edit_btn)).getText().toString());
		org.ralvoto.messages.activity.KeyringJobsTest.assertNoBlankButton(favorites.getWindow().getDecorView());
		ListView list = (ListView) favorites.findViewById(R.id.favorite_list_view);
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		Cursor c = (Cursor) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals(snippet, c.getString(c.getColumnIndex("snippet")));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View favorite = list.getChildAt(list.getHeaderViewsCount());
		// The row is a slim line (several fit on the screen); a tap on it through the list opens the thread.
		assertTrue(favorite.getHeight() < 800 / 6);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, favorite.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, favorite.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent opened = shadowOf(favorites).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(threadId, Long.parseLong(opened.getData().getLastPathSegment()));
	}

	/** A row opened from Edit shows its buttons; Done closes it again, flush at the left edge and with its buttons gone. */
	@Test
	public void rowOpenedFromEditClosesOnDone() {
		RalvotoMessage screen = Robolectric.buildActivity(RalvotoMessage.class).setup().get();
		ConversationListItem row = rows(screen).get(0);
		tap(screen.findViewById(R.id.title_edit_btn));
		tap(row.findViewById(R.id.img_edit));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, row.findViewById(R.id.btn_add_to_favorite).getVisibility());
		tap(screen.findViewById(R.id.title_edit_btn));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, row.findViewById(R.id.layout_left).getLeft());
		assertEquals(View.GONE, row.findViewById(R.id.btn_add_to_favorite).getVisibility());
	}

	/** From the start the Messages tab's badge counts the unread threads, the Favorites tab's badge and
	 * title the unread favourites, whichever screen counted last. */
	@Test
	public void badgesCountTheUnreadThreadsAndTheUnreadFavorites() {
		insertSms("+15550003333", "Call me back");
		insertSms("+15550004444", "Running late");
		ContentValues read = new ContentValues();
		read.put("address", "+15550005555");
		read.put("body", "Read already");
		read.put("type", Integer.valueOf(1));
		read.put("read", Integer.valueOf(1));
		app.getContentResolver().insert(Uri.parse("content://sms"), read);
		SmsMmsManager.getInstance(app).syncMessages();
		// Two favourites, one of them unread.
		Conversation.updateFavorite(app, ThreadIds.getThreadIdForAddress(app, "+15550001111"), 1);
		Conversation.updateFavorite(app, ThreadIds.getThreadIdForAddress(app, "+15550005555"), 1);

		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView messages = (TextView) home.getTabWidget().getChildTabViewAt(1).findViewById(R.id.message_count_text);
		TextView favorites = (TextView) home.getTabWidget().getChildTabViewAt(0).findViewById(R.id.message_count_text);
		TextView title = (TextView) home.getCurrentActivity().findViewById(R.id.title_textview);
		assertEquals(app.getString(R.string.ed_favorites) + " (1)", title.getText().toString());
		for (int i = 0; i < 2; i++) {
			// At start the Favorites screen counts last; after a tap on the Messages tab, its list does.
			if (i == 1) {
				tap(home.getTabWidget().getChildTabViewAt(1));
				assertTrue(home.getCurrentActivity() instanceof RalvotoMessage);
			}
			assertTrue(messages.isShown() && favorites.isShown());
			assertEquals("4", messages.getText().toString());
			assertEquals("1", favorites.getText().toString());
		}
	}
}
