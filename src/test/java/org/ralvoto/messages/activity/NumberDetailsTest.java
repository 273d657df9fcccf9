package org.ralvoto.messages.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralvoto.messages.AppTestRunner;
import org.ralvoto.messages.ConversationListTest;
import org.ralvoto.messages.PhoneStores;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages7.R;
import org.robolectric.Robolectric;

/** The details of a number (from a message) show it and offer call, SMS and new contact. */
@RunWith(AppTestRunner.class)
public class NumberDetailsTest {

	@Test
	public void detailsOfANumberLeadToItsActions() {
		PhoneStores.register();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		MessageUtils.openContactDetail(screen, "tel:+15550005555");
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(SmsContactsDetailsActivity.class.getName(), open.getComponent().getClassName());
		SmsContactsDetailsActivity details = Robolectric.buildActivity(SmsContactsDetailsActivity.class, open).setup().get();
		TextView name = (TextView) details.findViewById(R.id.top_name_text);
		assertEquals("+15550005555", name.getText().toString());
		// The number heads the page; under it each action is a row across the page, a finger high, with its word.
		int above = ContactsJobsTest.screenY(name) + name.getHeight();
		for (int id : new int[] { R.id.call_text_view, R.id.send_sms_text_view, R.id.new_contacts_text_view,
				R.id.add_existing_text_view, R.id.share_text_view }) {
			TextView row = (TextView) details.findViewById(id);
			assertTrue(row.getText().length() > 0 && row.getLineCount() == 1 && row.getBackground() != null);
			assertTrue(row.getWidth() == ((View) row.getParent()).getWidth() && row.getHeight() >= 40 * row.getResources().getDisplayMetrics().density);
			assertTrue(ContactsJobsTest.screenY(row) >= above);
			above = ContactsJobsTest.screenY(row) + row.getHeight();
		}

		ConversationListTest.tap(details.findViewById(R.id.call_text_view));
		Intent call = shadowOf(details).getNextStartedActivity();
		assertNotNull(call);
		assertEquals("tel:+15550005555", call.getDataString());

		ConversationListTest.tap(details.findViewById(R.id.send_sms_text_view));
		Intent sms = shadowOf(details).getNextStartedActivity();
		assertNotNull(sms);
		assertEquals("smsto:+15550005555", sms.getDataString());

		ConversationListTest.tap(details.findViewById(R.id.new_contacts_text_view));
		Intent add = shadowOf(details).getNextStartedActivity();
		assertNotNull(add);
		assertEquals(ContactDetailActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("+15550005555", add.getStringExtra("phone"));
	}
}
