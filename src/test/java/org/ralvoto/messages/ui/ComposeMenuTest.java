package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Telephony;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.MessageActivity;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.RalvotoMessage;
import org.ralvoto.messages.activity.CommunityTestBase;
import org.ralvoto.messages.activity.ContactDetailActivity;
import org.ralvoto.messages.activity.SmsContactsDetailsActivity;
import org.ralvoto.messages.provider.SmsMmsManager;
import org.ralvoto.messages.transaction.ReceiveSmsTest;
import org.ralvoto.messages.util.LicenceJobsTest;
import org.ralvoto.messages.voice.VoicePlayer;
import org.ralvoto.messages.xmpp.RalvotoXMPPService;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import cn.belrotor.ioslikeui.IosLikeBottomPopupMenu;

/**
 * The compose screen's popup menus name their entries by numeric string ids (the first one
 * "no header", the next-to-last the gap before cancel); the attach menu must draw from them.
 */
@RunWith(AppTestRunner.class)
public class ComposeMenuTest {

	@Test
	public void attachMenuDrawsItsLabels() {
		Application app = RuntimeEnvironment.getApplication();
		ComposeMessageActivity compose = openThread();
		compose.recordEditText.getImageCamera().performClick();
		ListView list = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
		ListAdapter adapter = list.getAdapter();
		// Six actions, the gap, then cancel; no header, so the first row is an enabled action.
		assertEquals(8, adapter.getCount());
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.text);
			assertEquals("row " + i, i != 6, text.getVisibility() == View.VISIBLE);
			assertTrue("row " + i, i == 6 || text.getText().length() > 0);
			if (i == 0) {
				assertTrue(row.isEnabled());
				assertEquals(app.getString(R.string.take_photo), text.getText().toString());
			}
			if (i == 7) {
				assertEquals(app.getString(R.string.setting_menu_cancel), text.getText().toString());
			}
		}
	}

	/**
	 * A tap on compose's title opens the control bar (secret, OTR and the other
	 * modes) below the title, and it stays after the finger's lift until closed (its mode buttons
	 * wait for the e-message service; a second tap on the title closes it); the recording views
	 * show only while a voice note is recorded. At rest no emoji panel or send progress covers the
	 * thread, whose list reaches the input bar; the smiley opens the panel (job 81), whose keys
	 * stand in rows and whose delete key reads Delete.
	 */
	@Test
	public void titleTapKeepsControlBarOpen() {
		ComposeMessageActivity compose = openThread();
		assertFalse(compose.emojiKeyboard.isShown());
		assertFalse(compose.findViewById(R.id.send_progressbar).isShown());
		assertEquals(screenY(compose.recordEditText), screenY(compose.mHistoryList) + compose.mHistoryList.getHeight());
		compose.smileyButton.performClick();
		assertTrue(compose.emojiKeyboard.isShown());
		// The panel's page lays its keys in rows across its width; a tapped key goes into the
		// message and the delete key, its word on it, takes it out again.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pages = (ViewGroup) compose.findViewById(R.id.keyboard_pages);
		GridView keys = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
				keys = (GridView) pages.getChildAt(i).findViewById(R.id.gridview);
			}
		}
		assertEquals(keys.getChildAt(0).getTop(), keys.getChildAt(6).getTop());
		tap(compose, keys.getChildAt(0));
		// A list's item click comes once its pressed state has shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(compose.messageEditor.length() > 0);
		View del = compose.findViewById(R.id.keyboard_del);
		TextView word = (TextView) ((ViewGroup) del.getParent()).getChildAt(1);
		assertEquals(compose.getString(R.string.em_btn_delete), word.getText().toString());
		tap(compose, del);
		assertEquals(0, compose.messageEditor.length());
		compose.smileyButton.performClick();
		View recording = compose.findViewById(R.id.slide_to_cancel_layout);
		assertFalse(recording.isShown());
		View title = compose.findViewById(R.id.title);
		// The title's encryption marks show a picture only once the control bar sets them.
		View mark = compose.findViewById(R.id.encryp_type1);
		assertNull(mark.getBackground());
		tap(compose, title);
		View controlBar = compose.findViewById(R.id.msg_control_bar);
		assertTrue(controlBar.isShown());
		assertTrue(mark.isShown() && mark.getBackground() != null && mark.getWidth() > 0);
		assertTrue(screenY(controlBar) >= screenY(title) + title.getHeight());
		tap(compose, title);
		assertFalse(controlBar.isShown());

		// A press on the record button shows the recording views; sliding away cancels and hides them.
		View record = compose.recordEditText.getImgRecord();
		float x = ((View) record.getParent()).getLeft() + record.getLeft() + record.getWidth() / 2f;
		float y = screenY(record) - screenY(compose.recordEditText) + record.getHeight() / 2f;
		compose.recordEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Frames come as the clock moves: the recording image blinks without end.
		ShadowChoreographer.setPaused(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(recording.isShown());
		compose.recordEditText.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, 0, y, 0));
		compose.recordEditText.dispatchTouchEvent(MotionEvent.obtain(0, 310, MotionEvent.ACTION_UP, 0, y, 0));
		// Its blinking stopped, the frames run freely to the end of the slide-out.
		compose.findViewById(R.id.img_recording).clearAnimation();
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(recording.isShown());
	}

	/**
	 * In an e-message thread the control bar holds its six keys side by side in one row,
	 * each with its own word; a tap on Silent chooses it (its key changes colour) and closes the
	 * bar, a tap on OTR asks for the licence.
	 */
	@Test
	public void controlBarKeysStandInOneRow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<RalvotoXMPPService> xmpp = CommunityTestBase.emessagesAsTester1(app);
		ComposeAttachTest.tester2At(app, "5550002");
		long threadId = ReceiveSmsTest.inboxSms(app, "5550002", "Shall we keep this one quiet?");
		SmsMmsManager.getInstance(app).syncMessages();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View title = compose.findViewById(R.id.title);
		tap(compose, title);
		View bar = compose.findViewById(R.id.msg_control_bar);
		Set<String> words = new HashSet<String>();
		TextView previous = null;
		for (int id : new int[] { R.id.otr, R.id.pgp, R.id.secret, R.id.slient, R.id.bun_after_reading, R.id.secret_tip }) {
			TextView key = (TextView) compose.findViewById(id);
			assertTrue(key.isShown() && key.isEnabled() && key.getHeight() < bar.getHeight() && words.add(key.getText().toString())
					&& key.getPaint().measureText(key.getText().toString()) < key.getWidth());
			assertTrue(previous == null || screenY(key) == screenY(previous) && screenX(key) >= screenX(previous) + previous.getWidth());
			previous = key;
		}
		View silent = compose.findViewById(R.id.slient);
		int notChosen = ((GradientDrawable) silent.getBackground()).getColor().getDefaultColor();
		tap(compose, silent);
		assertTrue(compose.mEncryptionTypeManager.isSilent() && !bar.isShown()
				&& ((GradientDrawable) silent.getBackground()).getColor().getDefaultColor() != notChosen);
		tap(compose, title);
		tap(compose, compose.findViewById(R.id.otr));
		String failed = app.getString(R.string.license_title_genuine_validation_failed);
		android.app.Dialog prompt = null;
		for (int i = 0; i < 100 && (prompt == null || LicenceJobsTest.viewWithText(prompt.getWindow().getDecorView(), failed) == null); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			prompt = ShadowDialog.getLatestDialog();
		}
		assertTrue(prompt.isShowing() && LicenceJobsTest.viewWithText(prompt.getWindow().getDecorView(), failed) != null
				&& !compose.mEncryptionTypeManager.isOtr());
		xmpp.destroy();
	}

	/**
	 * A press on the talk key shorter than a second plays the error sound (the app's asset), shows
	 * the "too short" toast just above the bar and deletes the short note; the next press records
	 * again.
	 */
	@Test
	public void shortVoiceNoteShowsToastAndRecordsAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
		ComposeMessageActivity compose = openThread();
		View record = compose.recordEditText.getImgRecord();
		View recording = compose.findViewById(R.id.slide_to_cancel_layout);
		for (int press = 1; press <= 2; press++) {
			int[] at = new int[2];
			record.getLocationInWindow(at);
			float x = at[0] + record.getWidth() / 2f;
			float y = at[1] + record.getHeight() / 2f;
			View window = compose.getWindow().getDecorView();
			ShadowChoreographer.setPaused(true);
			window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertTrue(recording.isShown());
			// What the microphone wrote so far.
			File note = new File((String) ReflectionHelpers.getField(compose.recordEditText, "recordFilePath"));
			new FileOutputStream(note).close();
			window.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, x, y, 0));
			compose.findViewById(R.id.img_recording).clearAnimation();
			ShadowChoreographer.setPaused(false);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(note.exists() || recording.isShown());
			assertEquals(press, ShadowToast.shownToastCount());
			Toast toast = ShadowToast.getLatestToast();
			assertEquals(compose.getString(R.string.em_voice_too_short), ((TextView) toast.getView()).getText().toString());
			// The toast's bottom edge stands on the bar's top.
			assertEquals(screenY(compose.recordEditText), window.getHeight() - toast.getYOffset());
			MediaPlayer sound = ReflectionHelpers.getField(compose.recordEditText, "errorPlayer");
			assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(sound).getState());
		}
	}

	/** A voice note that cannot be read gives no length, and the next note still plays. */
	@Test
	public void unreadableVoiceNoteLeavesPlayerWorking() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String broken = new File(app.getFilesDir(), "broken.amr").getPath();
		String good = new File(app.getFilesDir(), "good.amr").getPath();
		ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("unreadable"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good), new ShadowMediaPlayer.MediaInfo(400, 0));
		VoicePlayer player = VoicePlayer.getInstance(app);
		try {
			assertEquals(0, player.prepareAndGetDuration(broken));
			player.setDataSource(good);
			player.startPlayback();
			assertTrue(player.isPlaying());
		} finally {
			player.release();
		}
	}

	/** A thread's title shows its number whole on one line, between the back and contact buttons. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void titleShowsWholeNumberBetweenButtons() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long threadId = ComposeSendTest.smsThread(app);
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) compose.findViewById(R.id.title);
		View left = compose.findViewById(R.id.buttonLeft);
		View right = compose.findViewById(R.id.buttonRight);
		assertEquals("+15550003333", title.getText().toString());
		assertEquals(1, title.getLayout().getLineCount());
		assertTrue(title.getPaint().measureText("+15550003333") <= title.getWidth());
		assertTrue(screenX(left) + left.getWidth() <= screenX(title));
		assertTrue(screenX(title) + title.getWidth() <= screenX(right));
	}

	/** A short name in a thread's title is drawn whole, its last letter not cut at the title's edge. */
	@Test
	@Config(qualifiers = "w480dp-h800dp-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shortNameTitleEndsWhole() {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		String[] names = { "Lukas", "Agnes Weiss" };
		for (int i = 0; i < names.length; i++) {
			ConversationListTest.addContact(app, names[i], "+1555000444" + i);
			long threadId = ReceiveSmsTest.inboxSms(app, "+1555000444" + i, "Are you coming?");
			SmsMmsManager.getInstance(app).syncMessages();
			ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
					ComposeMessageActivity.createIntent(app, threadId)).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			TextView title = (TextView) compose.findViewById(R.id.title);
			assertEquals(names[i], title.getText().toString());
			// the line's end lies within the part of the title that is drawn
			assertTrue(names[i], title.getLayout().getLineRight(0) - title.getScrollX()
					<= title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight());
		}
	}

	/**
	 * From the home's Messages tab, a thread's contact key shows the contact on one row,
	 * its name beside its Call and Details keys; Details opens the saved contact's page, Call its
	 * menu, whose Call rings the number. In a two-recipient thread each row's keys do the same for
	 * their own recipient: a number alone opens the number's details. An e-mail
	 * recipient's Call key is off and looks it; a long name's title keeps one line, cut with "…".
	 */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void contactBarKeysOpenDetailsAndCall() {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		ConversationListTest.addContact(app, "Alexandra Montgomery-Fitzwilliam Richardson", "+15550003333");
		ReceiveSmsTest.inboxSms(app, "+15550003333", "Are you coming?");
		ContentValues group = new ContentValues();
		group.put("address", "+15550004444");
		group.put("body", "See you both");
		group.put("thread_id", Long.valueOf(Telephony.Threads.getOrCreateThreadId(app,
				new HashSet<String>(Arrays.asList("+15550003333", "+15550004444", "bob@example.com")))));
		app.getContentResolver().insert(Uri.parse("content://sms/sent"), group);
		SmsMmsManager.getInstance(app).syncMessages();
		MessageActivity home = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ConversationListTest.tap(home.getTabHost().getTabWidget().getChildAt(1));
		RalvotoMessage tab = (RalvotoMessage) home.getCurrentActivity();
		for (int thread = 1; thread >= 0; thread--) {
			ConversationListTest.tap(ConversationListTest.rows(tab).get(thread));
			ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
					shadowOf(tab).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Layout title = ((TextView) compose.findViewById(R.id.title)).getLayout();
			assertTrue(thread == 0 || title.getLineCount() == 1 && title.getEllipsisCount(0) > 0);
			tap(compose, compose.findViewById(R.id.buttonRight));
			ListView list = (ListView) compose.findViewById(R.id.listView);
			for (int i = 0; i < (thread == 1 ? 1 : 3); i++) {
				View row = thread == 1 ? compose.findViewById(R.id.single_line) : list.getChildAt(i);
				View name = row.findViewById(R.id.name_or_number);
				View call = row.findViewById(R.id.call);
				TextView detail = (TextView) row.findViewById(R.id.detail);
				TextView word = (TextView) ((ViewGroup) call.getParent()).getChildAt(1);
				assertTrue(row.isShown() && screenX(name) + name.getWidth() <= screenX(call) && screenX(call) + call.getWidth() <= screenX(detail)
						&& screenY(call) == screenY(detail) && screenY(name) < screenY(call) + call.getHeight());
				assertTrue(app.getString(R.string.ed_call).equals(word.getText().toString()) && word.isShown()
						&& app.getString(R.string.em_details).equals(detail.getText().toString()));
				// Only the e-mail row's key is off, and it shows an off key's colour.
				int colour = key(((ImageView) call).getDrawable());
				assertTrue(call.isEnabled() == (thread == 1 || i > 0) && call.isEnabled() == (colour != key(app.getDrawable(R.drawable.phone_disabled))));
			}
			View row = thread == 1 ? compose.findViewById(R.id.single_line) : list.getChildAt(1);
			tap(compose, row.findViewById(R.id.detail));
			Intent details = shadowOf(compose).getNextStartedActivity();
			if (thread == 1) {
				assertEquals(ContactDetailActivity.class.getName(), details.getComponent().getClassName());
				assertEquals("+15550003333", details.getStringExtra("FROM_FLAG_NUMBER"));
			} else {
				assertEquals(SmsContactsDetailsActivity.class.getName(), details.getComponent().getClassName());
				assertEquals("+15550004444", details.getStringExtra("number"));
				row = list.getChildAt(2);
			}
			tap(compose, row.findViewById(R.id.call));
			ListView menu = ((IosLikeBottomPopupMenu) ShadowDialog.getLatestDialog()).getListView();
			ConversationListTest.tap(menu.getChildAt(1));
			Intent call = shadowOf(compose).getNextStartedActivity();
			assertEquals("android.intent.action.CALL", call.getAction());
			assertEquals("tel:+15550003333", call.getDataString());
		}
	}

	private static ComposeMessageActivity openThread() {
		ReceiveSmsTest.freshProcess();
		PhoneStores.register();
		Application app = RuntimeEnvironment.getApplication();
		long threadId = ReceiveSmsTest.inboxSms(app, "+15550003333", "Are you coming?");
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return compose;
	}

	/** The colour a Call key's picture shows. */
	private static int key(Drawable picture) {
		return ((GradientDrawable) picture.getCurrent()).getColor().getDefaultColor();
	}

	private static int screenX(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[0];
	}

	private static int screenY(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		return at[1];
	}

	/** A finger's press and lift at the middle of the view, through the window. */
	static void tap(ComposeMessageActivity compose, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View window = compose.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
