package org.ralvoto.messages.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A message is forwarded from its long-press menu ("more", then the forward button of the
 * edit bar) through ForwardMessageActivity to another number. Uses ComposeSendTest's helpers.
 */
@RunWith(AppTestRunner.class)
public class ComposeForwardTest {

	private Application app;
	private long threadId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		threadId = ComposeSendTest.smsThread(app);
	}

	@Test
	public void messageIsForwardedFromItsMenu() throws Exception {
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(app, threadId)).setup().get();
		tickFirstMessage(compose);
		// The "forward" button of the edit bar (it answers touches).
		touch(compose.findViewById(R.id.edit_replay_layout));
		Intent forward = shadowOf(compose).getNextStartedActivity();
		assertNotNull(forward);
		assertEquals("org.ralvoto.messages.ui.ForwardMessageActivity", forward.getComponent().getClassName());
		assertEquals("Are you coming?", forward.getStringExtra("sms_body"));
		// The forward screen: a new message holding the text, sent to the number typed in.
		ForwardMessageActivity fwd = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Are you coming?", fwd.messageEditor.getText().toString());
		fwd.mRecipientsEditor.setText("+15550004444");
		shadowOf(Looper.getMainLooper()).idle();
		fwd.sendButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ComposeSendTest.join("sendSms");
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertNotNull(sent);
		assertEquals("+15550004444", sent.getDestinationAddress());
		assertEquals("Are you coming?", sent.getParts().get(0));
		Cursor out = app.getContentResolver().query(Uri.parse("content://sms/queued"),
				new String[] { "address", "body" }, null, null, null);
		assertTrue(out.moveToFirst());
		assertEquals("+15550004444", out.getString(0));
		assertEquals("Are you coming?", out.getString(1));
		out.close();
		assertTrue(fwd.isFinishing());
	}

	/** Long-press, then "more" (the rightmost choice): edit mode with this message ticked. */
	static void tickFirstMessage(ComposeMessageActivity compose) {
		MessageListItem item = ComposeSendTest.firstItem(compose);
		item.contentLayout.performLongClick();
		View menu = item.popupMenu.getContentView();
		int right = ((PositionSmartPopupView) menu).getViewWidth() - 1;
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, right, 1, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, right, 1, 0));
		item = ComposeSendTest.firstItem(compose);
		assertTrue(compose.editMode && item.editImage.isShown());
	}

	/** The edit bar's buttons answer touches. */
	static void touch(View button) {
		assertTrue(button.isShown());
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
